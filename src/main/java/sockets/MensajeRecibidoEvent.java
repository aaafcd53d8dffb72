/*
 * Carries a received text line or error text with its code: the parsed three-digit prefix, 999, or
 * 0.
 */
package sockets;

import java.util.EventObject;

public class MensajeRecibidoEvent extends EventObject {
	private String Mensaje;

	private int Codigo;

	public MensajeRecibidoEvent(Object source,String msj,int codigo) {
		super(source);
		Mensaje=msj;
		Codigo=codigo;
	}

	public String getMensaje() {
		return Mensaje;
	}

	public int getCodigo() {
		return Codigo;
	}
}
