/*
 * Manages the monitor's TCP link to the server and turns incoming codes into calls on the Ventana.
 * conectar builds the MessageSocket and opens it through abrir, using the primary address or a
 * host found over UDP. If that first try fails, it shows the modal FormReconectar, which keeps
 * calling abrir until the link is up or the user cancels. Received messages are dispatched on the
 * Swing event thread by mensajeDelServidor; a "Connection…" error closes the socket and restarts
 * the window through main.iniciar. sock is only created in conectar, so every other method needs
 * conectar to have run first.
 */
package monitor;

import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import monitor.utiles.colaBase;
import monitor.utiles.datosMensaje;

import sockets.BuferRecibidoEvent;
import sockets.MensajeRecibidoEvent;
import sockets.MessageSocket;
import sockets.MessageSocketListener;
import sockets.SocketUDP;

public class Comunicaciones {

	/**
	 * Message codes carried by MessageSocket: mensajeDelServidor switches on the received ones,
	 * and the enviar methods send CONEXION, MSG_ESTOY_VIVO, MSG_INEXISTENTE and REACTIVAR_TICKETS.
	 */
	public static final int CONEXION                = 201;
	public static final int REACTIVAR_TICKETS       = 202;
	/**
	 * Same value as REACTIVAR_TICKETS (202); a received 202 is handled by the MSG_ALTA case.
	 */
	public static final int MSG_ALTA                = 202;
	public static final int MSG_BAJA                = 203;
	public static final int MSG_FE_DE_VIDA          = 204;
	public static final int MSG_EN_TRANSITO         = 205;
	public static final int MSG_ENVIO_RESUMEN_RETRASOS = 206;
	public static final int MSG_ENVIO_PENDIENTES    = 207;
	public static final int MSG_CIERRE_URGENTE      = 80;
	public static final int MSG_ESTOY_VIVO          = 210;
	public static final int MSG_ALTA_MENSAJE_BANNER = 218;
	public static final int MSG_BAJA_MENSAJE_BANNER = 219;
	public static final int MSG_TEST_SONIDO         = 220;
	public static final int MSG_INEXISTENTE         = 299;
	
	public static final int MSG_REGISTRO_COLAS = 404;

	

    MessageSocket sock;
    Ventana main;
    Configuracion conf;
    public String servidor;
    SocketUDP udp;


    /**
     * Configuracion.cargar must have run before this, because nombreServidor is null until then
     * and equals would throw. The UDP socket is only built when a server name is set, which is
     * exactly when cargar turns on usandoUDP; any exception here leaves udp null.
     */
    public Comunicaciones(Ventana ventana) {
    	this.main = ventana;
    	conf = Configuracion.instanciaUnica();
    	if(!conf.nombreServidor.equals("")) {
    		try {
    	        udp = new SocketUDP(conf.nombreServidor, conf.ipPort);    			
    		}
    		catch(Exception e) { }
    	}		
    }

    /** Abre un socket TCP hacia server:port */
    public void abrir(boolean principal) {
    	// With a fixed address, principal picks the primary or the secondary pair; cargar already
    	// copies the primary values into an unset secondary.
    	if(!conf.usandoUDP) {
	    	if(principal) {
	        	sock.setHost(conf.ipServidor);
	        	sock.setPuerto(conf.ipPort);    		
	    	}
	    	else {
	    		sock.setHost(conf.ipServidorSec);
	    		sock.setPuerto(conf.ipPortSec);
	    	}    		
    	}
    	else {
    		// In UDP mode principal is ignored, and an empty search result makes abrir return
    		// without touching the socket.
    		String ip = udp.buscarServidorEnLaRed(2000);
    		if(ip.equals("")) return;
    		sock.setHost(ip);
    		sock.setPuerto(conf.ipPort);
    	}
    	// Kept so FormReconectar can log which host it reconnected to.
    	servidor = sock.getHost();
    	sock.open();
    }
    
    /** Cierra la conexion TCP con el servidor */
    public void cerrar() {
        sock.close();
    }
    
    /** Conecta con el servidor */
    public boolean conectar() {
    	// El formulario de reconexion se mostrará si no se conecta en el primer intento
        sock = new MessageSocket();
        sock.setProcesaMensajes(true);
        abrir(true);
        // Only the first failure brings up the dialog; because the dialog is modal, setVisible
        // blocks here until it is disposed on success or cancel.
        if(!sock.abierto()) {
        	FormReconectar conector = new FormReconectar(main, this);        	
        	conector.setVisible(true);
        	if(conector.cancelado) return false;
        }
        if(sock.abierto()) {
	        // The listener is attached only once the socket is open, so a cancelled or failed
	        // connection registers none.
	        sock.addMessageSocketListener(new MessageSocketListener() {
	            @Override
				public void mensajeRecibido(final MensajeRecibidoEvent ev) {
	            	final int codigo = ev.getCodigo();
	            	final String msj = ev.getMensaje();
	            	// The keep-alive request is answered straight from the listener call; every
	            	// other code is queued on the Swing event thread, since its handlers touch the
	            	// window.
	            	if(codigo == Comunicaciones.MSG_FE_DE_VIDA) main.enviarEstoyVivo();
	            	else {
		            	Runnable r = new Runnable() {			    			
							public void run() {
								mensajeDelServidor(codigo, msj);
							}
		    			};
		    			try {
		        			SwingUtilities.invokeLater(r);
		    			}
		    			catch(Exception e0) { }
	    			}
	            }

				@Override
				public void errorSocket(MensajeRecibidoEvent ev) {
					errorEnSocket(ev.getMensaje());
				}

				@Override
				public void buferRecibido(BuferRecibidoEvent evt) { }
	        });
	        return true;
        }
        else {
        	JOptionPane.showMessageDialog(main, "No debería haber llegado aquí");
        	return false;
        }
    }
    
    
    /** Indica si hay conexion con el servidor */
    public boolean conectado() {
    	return sock.abierto();
    }
    
	/** Error en el socket TCP */
	public void errorEnSocket(String msg) {    		
		// Only errors whose message starts with "Connection" reset the link; any other socket
		// error is ignored.
		if (msg.startsWith("Connection")) {		
			try {
				Runnable rn = new Runnable() {
					public void run() {
						sock.close();
						main.iniciar();
					}
				};
				// invokeAndWait throws when called from the event thread itself, so there the
				// reset runs directly.
				if (SwingUtilities.isEventDispatchThread())
					rn.run();
				else
					SwingUtilities.invokeAndWait(rn);
			}
			catch (InterruptedException e1) { }
			catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

    /** Es invocado desde mensajeRecibido */
    public void mensajeDelServidor(int codigo, String msg) {
    	// Codes without a case, and the explicit no-op CONEXION and MSG_INEXISTENTE, are dropped;
    	// exceptions from the Ventana handlers are logged here so they do not escape the event
    	// thread.
    	try {
	        switch (codigo) {
		        case Comunicaciones.CONEXION:
		            break;
		        case Comunicaciones.MSG_INEXISTENTE:
		            break;
		        case MSG_ALTA:
		        	main.Alta(msg);
		        	break;
		        case MSG_BAJA:
		        	main.Baja(msg);
		        	break;
		        case MSG_EN_TRANSITO:
		        	main.nuevoRecuerdo(msg);
		        	break;
		        case MSG_ENVIO_RESUMEN_RETRASOS:
		        	main.actualizarColasConPendientes(msg);
		        	break;
		        case MSG_ENVIO_PENDIENTES:
		        	main.listaTickets.actualizarListaPendientes(msg);
		        	break;
		        case MSG_ALTA_MENSAJE_BANNER:
		        	main.altaMensajeBanner(msg);
		        	break;
		        case MSG_BAJA_MENSAJE_BANNER:
		        	main.bajaMensajeBanner(msg);
		        	break;
		        case MSG_TEST_SONIDO:
		        	main.testSonido(msg);
		        	break;
		        case MSG_REGISTRO_COLAS:
		        	main.nuevoRegistroColas(msg);
		        	break;
		        case MSG_CIERRE_URGENTE:
		        	main.reiniciarConScript(msg);
		        	break;
	        }
    	}
    	catch(Exception e) {
    		Ventana.log.log(Level.WARNING, "Excepcion en mensajeDelServidor: {0}", e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    /** Envia el nombre del monitor al servidor */
    public void enviarConexion() {
        sock.enviar(conf.nombreMonitor, CONEXION);
    }
    public void enviarEstoyVivo() {
        sock.enviar(conf.nombreMonitor, MSG_ESTOY_VIVO);
    }
    /**
     * Sends a code that mensajeDelServidor treats as a no-op when received, and only while the
     * socket is open.
     */
    public void enviarTestConexion() {
        if (sock.abierto()) {
            sock.enviar(conf.nombreMonitor, MSG_INEXISTENTE);
        }
    }

    /**
     * Drains the queue and sends all ticket values joined by '|', e.g. tickets A1 and B2 give
     * "A1|B2". The empty check keeps setLength from getting a negative length.
     */
    private void enviarTicketsPendientes(colaBase pendientes) {
    	if(pendientes.size() == 0) return;
    	// Concatenar los mensajes separados por |
    	StringBuilder sb = new StringBuilder();
    	datosMensaje dm;
    	while((dm = (datosMensaje)pendientes.desencola()) != null) {
    		sb.append(dm.tiket).append('|'); 
    	}
    	// Quitar el | final
    	sb.setLength(sb.length() - 1);
    	sock.enviar(sb.toString(), REACTIVAR_TICKETS);
    }
}
