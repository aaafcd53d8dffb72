package sockets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.NumberFormat;

import javax.swing.event.EventListenerList;

public class MessageSocket {
 
	private int puerto;

	private boolean procesarMensajes; // si procesamos los 3 primeros
										// digitos del mensaje
	private String host;

	private String separador = "\n"; // separa los mensajes

	private String errorSocket;

	private boolean _abierto;

	private Socket socket = null;

	private PrintWriter out = null;

	private Thread hiloSocket;

	/**
	 * Holds the text after the last '\n' until a later read completes the line.
	 */
	private StringBuffer sb = new StringBuffer(4096);

	private EventListenerList listenerList = new EventListenerList();

	private NumberFormat nf = NumberFormat.getInstance();

	private boolean modoBin;

	public MessageSocket() {
		nf.setGroupingUsed(false);
		// Pads codes to three digits with no grouping, so 7 is sent as "007".
		nf.setMinimumIntegerDigits(3);
		File salidaBin=new File("c:\\salida.bin");
		if(salidaBin.exists())salidaBin.delete();
	}

	/**
	 * Reopening closes the old connection first. On failure listeners get errorSocket and false is
	 * returned.
	 */
	public boolean open() {
		if (_abierto)
			close();

		try {
			socket = new Socket();
			socket.setReceiveBufferSize(32000);
			socket.setSendBufferSize(512);
			socket.connect(new InetSocketAddress(getHost(), getPuerto()));
			_abierto = true;
			out = new PrintWriter(socket.getOutputStream());
			return iniciarHiloLectura();
		} catch (IOException ioexc) {
			fireErrorSocket(ioexc.getMessage(), 0);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	public boolean close() {
		try {
			if (!_abierto)
				return true;
			// interrupt does not unblock a read in progress. Closing the socket does, and the
			// reader then reports the resulting SocketException through errorSocket.
			hiloSocket.interrupt();
			socket.close();
			_abierto = false;
			return true;
		} catch (IOException ioexc) {
		}
		return false;
	}

	/**
	 * Arranca el hilo de lectura del socket
	 * 
	 * @return boolean
	 */
	boolean iniciarHiloLectura() {
		hiloSocket = new ThreadLecturaSocket();
		hiloSocket.start();
		return true;
	}

	/**
	 * enviaBufer
	 * 
	 * @param bufer
	 *            byte[]
	 * @param leidos
	 *            int
	 */
	void enviaBufer(byte[] bufer, int leidos) {
		fireBuferRecibido(bufer, leidos);
	}

	/**
	 * procesaBufer
	 * 
	 */
	void procesaBufer(byte[] bufer, int leidos) {
		// The search starts at largoInicial, after the leftover. Example: leftover "ab", then read
		// "c\r\nd": the '\n' ends "abc" with the '\r' dropped, and "d" stays in sb.
		int  largoInicial= sb.length();

		sb.append(new String(bufer, 0, leidos));
		int posInicio = 0; // desde aqui es el mensaje rollo: 1235mensaje
							// 3215mensaje2\n 1matamucho\n...
		for (int i = largoInicial; i < sb.length(); i++) {
			if (sb.charAt(i) == '\n') {
				int posFinal =i;
				if (i > largoInicial && sb.charAt(i - 1) == '\r')
					posFinal--;

				// Empty lines are not delivered.
				if (posFinal-posInicio > 0)
					nuevoMensaje(sb.substring(posInicio, posFinal));
				posInicio = i + 1;
			}
		}
		if (posInicio > 0) // elimina lo ya procesado
			sb.delete(0, posInicio);
	}

	/**
	 * nuevoMensaje
	 * 
	 * @param msj
	 *            String
	 */
	void nuevoMensaje(String msj) {
		if (procesarMensajes)
			procesaMensaje(msj);
		else
			fireMensajeRecibido(msj, 0);
	}

	/**
	 * procesaMensaje
	 * 
	 * @param msj
	 *            String
	 */
	void procesaMensaje(String msj) {
		int numMensaje;
		numMensaje = 999; // sin codigo por defecto
		try {
			// Lines shorter than 3 chars or without a numeric prefix keep code 999 and their full
			// text. For example, "012hola" gives code 12 and "hola".
			numMensaje = Integer.parseInt(msj.substring(0, 3));
		} catch (Exception ex) {
		} // si no lleva los 3 digitos no es num mens. 999
		String mensaje;
		if (numMensaje == 999)
			mensaje = msj;
		else
			mensaje = msj.substring(3);
		fireMensajeRecibido(mensaje, numMensaje);
	}

	/**
	 * addMessageSocketListener
	 * 
	 * @param listener
	 *            MessageSocketListener
	 */
	public void addMessageSocketListener(MessageSocketListener listener) {
		listenerList.add(MessageSocketListener.class, listener);
	}

	/**
	 * removeMessageSocketListener
	 * 
	 * @param listener
	 *            MessageSocketListener
	 */
	public void removeMessageSocketListener(MessageSocketListener listener) {
		listenerList.remove(MessageSocketListener.class, listener);
	}

	/**
	 * fireMensajeRecibido
	 * 
	 * @param msj
	 *            String
	 * @param codigo
	 *            int
	 */
	void fireMensajeRecibido(String msj, int codigo) {
		// For received lines this runs on the reading thread.
		MensajeRecibidoEvent ev = new MensajeRecibidoEvent(this, msj, codigo);
		Object[] listeners = listenerList
				.getListeners(MessageSocketListener.class);
		for (int i = 0; i < listeners.length; i++) {
			MessageSocketListener listener = (MessageSocketListener) listeners[i];
			listener.mensajeRecibido(ev);
		}
	}

	/**
	 * fireBuferRecibido
	 * 
	 * @param bufer
	 *            byte[]
	 * @param largo
	 *            int
	 */
	void fireBuferRecibido(byte[] bufer, int largo) {
		BuferRecibidoEvent ev = new BuferRecibidoEvent(this, bufer, largo);
		Object[] listeners = listenerList
				.getListeners(MessageSocketListener.class);
		for (int i = 0; i < listeners.length; i++) {
			MessageSocketListener listener = (MessageSocketListener) listeners[i];
			listener.buferRecibido(ev);
		}
	}

	/**
	 * fireErrorSocket
	 * 
	 * @param msj
	 *            String
	 * @param codigo
	 *            int
	 */
	void fireErrorSocket(String msj, int codigo) {
		errorSocket = msj;
		MensajeRecibidoEvent ev = new MensajeRecibidoEvent(this, msj, codigo);
		Object[] listeners = listenerList
				.getListeners(MessageSocketListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((MessageSocketListener) listeners[i]).errorSocket(ev);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// codigo=999 envia el mensaje tal cual se le pasa
	public void enviar(String mensaje, int codigo) {
		// 999 sends mensaje unchanged plus the separator; any other code is prefixed.
		String data;
		if (codigo == 999)
			data = mensaje + separador;
		else {
			data = nf.format(codigo) + mensaje + separador;

		}
		enviar(data);
	}

	public void enviar(String mensaje) {
		// Requires a prior open(), which creates out. PrintWriter reports write failures only
		// through checkError and never throws.
		out.print(mensaje);
		out.flush();
	}

	/**
	 * Thread de lectura del socket
	 * 
	 */
	class ThreadLecturaSocket extends Thread {
		/**
		 * run
		 */
		@Override
		public void run() {
			int leidos;
			byte[] bufer = new byte[4096];
			try {
				InputStream inStr = socket.getInputStream();
				// Ends only by exception. End of stream becomes a SocketException so listeners see
				// errorSocket. Any other exception, including one thrown by a listener, is only
				// printed and stops reading.
				while (true) {
					leidos = inStr.read(bufer);
					if (leidos == -1)
						throw new SocketException(
								"Connection: Desconectado del servidor");
					else if(modoBin){
						enviaBufer(bufer,leidos);
					}else{
						procesaBufer(bufer, leidos);
					}
				}
			} catch (IOException ioexc) {
				fireErrorSocket(ioexc.getMessage(), 0);
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				close();
			}
		}
	}

	public int getPuerto() {
		return puerto;
	}

	public void setPuerto(int puerto) {
		// Reconnects with the new port only if the socket was open.
		boolean reabrir = _abierto; // lo mantiene
		if (reabrir)
			close();

		this.puerto = puerto;

		if (reabrir)
			open();
	}

	public void setProcesaMensajes(boolean procesaMensajes) {
		this.procesarMensajes = procesaMensajes;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		boolean reabrir = _abierto;
		if (reabrir)
			close();
		this.host = host;
		if (reabrir)
			open();
	}

	public Socket getSocket() {
		return socket;
	}

	public String ultimoError() {
		// Returns the last error and clears it.
		String s = errorSocket;
		errorSocket = "";
		return s;
	}

	public boolean abierto() {
		return _abierto;
	}

	public void setModoBin(boolean v) {
		modoBin=v;
	}

	public boolean isModoBin() {
		return modoBin;
	}

	void grabaBufer(byte[] bufer, int leidos){
		String lt="\n*************************************************\n";
		byte[] lineaTonta=lt.getBytes();
		try {
			FileOutputStream salida=new FileOutputStream("c:\\salida.bin",true);
			salida.write(bufer,0,leidos);
			salida.write(lineaTonta);
			salida.close();
		} catch (Exception ex) {
		}

	}
}
