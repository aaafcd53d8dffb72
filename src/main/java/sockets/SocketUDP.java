package sockets;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Envia datagrames UDP
 * 
 * 
 */
public class SocketUDP {
	/** Primera palabra de la respuesta de un servidor valido */
	public static final String MARCA_SERVIDOR = "ServidorAteneo";
	DatagramSocket udp = null;
	int puerto = 5000;
	String nombreServidor = "";

	public SocketUDP(String nombre, int puerto) {
		nombreServidor=nombre;
		this.puerto = puerto;
		try {
			// On failure udp stays null. buscarServidorEnLaRed then catches the
			// NullPointerException and returns "".
			udp = new DatagramSocket();
		} catch (Exception exc) {
			udp = null;
		}
	}

	/**
	 * Sends one probe to the broadcast address, or to the address named by the system property
	 * direccionDifusion, and waits timeOut ms for a single reply; 0 waits forever. Returns
	 * the third of exactly three space-separated fields, only when the first is the expected
	 * marker and the second equals nombreServidor. Otherwise it returns "".
	 */
	public String buscarServidorEnLaRed(int timeOut){
		String ip="";
		byte[] buf = new byte[200];
		DatagramPacket paquete;
		try {
			paquete=new DatagramPacket(buf,buf.length);
			paquete.setPort(puerto);
			paquete.setAddress(InetAddress.getByName(System.getProperty("direccionDifusion", "255.255.255.255")));
			paquete.setData("buscaServidor".getBytes());
			udp.send(paquete);

			udp.setSoTimeout(timeOut);
			// Replies longer than 200 bytes are truncated.
			paquete=new DatagramPacket(buf,buf.length);

			udp.receive(paquete);
			String resp=new String(paquete.getData(),0,paquete.getLength());
			String[] partes=resp.split(" ");
			if(partes.length!=3)
				return ip;
			if(!partes[0].equals(MARCA_SERVIDOR))
				return ip; // no es valida

			if(!nombreServidor.equals(partes[1])) return ip; // otro servidor
			return partes[2];
		} catch(SocketTimeoutException e){
			return ip; // sin respuesta
		}catch(Exception exc){
			exc.printStackTrace();
			return ip;
		}
	}

	public void close() {
		if (udp != null)
			udp.close();
		udp = null;
	}
}
