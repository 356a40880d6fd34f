// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

public class Connector {
	private final int id;
	private final String name;
	private final String type;
	private int clientId;
	private int supplierId;
	private final Collection<ConnectorTag> taggedValues = new Collection<ConnectorTag>(ConnectorTag::new, ConnectorTag::GetName);

	Connector(int id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String GetName() {
		return name;
	}

	public String GetType() {
		return type;
	}

	public int GetConnectorID() {
		return id;
	}

	public int GetClientID() {
		return clientId;
	}

	public void SetClientID(int clientId) {
		this.clientId = clientId;
	}

	public int GetSupplierID() {
		return supplierId;
	}

	public void SetSupplierID(int supplierId) {
		this.supplierId = supplierId;
	}

	/** Not read back by the callers. */
	public void SetDiagramID(int diagramId) {
	}

	/** Not read back by the callers. */
	public void SetSequenceNo(int sequenceNo) {
	}

	public Collection<ConnectorTag> GetTaggedValues() {
		return taggedValues;
	}

	public void Update() {
	}
}
