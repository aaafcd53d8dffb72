/*
 * Carries a received byte buffer and how many of its bytes are valid, for listeners in binary
 * mode.
 */
package sockets;

import java.util.EventObject;

public class BuferRecibidoEvent extends EventObject {
	private byte[] bufer;

	private int largo;

	public BuferRecibidoEvent(Object source,byte[] bufer,int largo) {
		super(source);
		this.bufer=bufer;
		this.largo=largo;
	}

	public byte[] getBufer() {
		return bufer;
	}

	public int getLargo() {
		return largo;
	}
}
