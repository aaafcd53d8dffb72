/*
 * Called on the socket's reading thread; errorSocket may also come from open.
 */
package sockets;

import java.util.EventListener;

public interface MessageSocketListener extends EventListener{
  void mensajeRecibido(MensajeRecibidoEvent ev);
  void buferRecibido(BuferRecibidoEvent ev);
  void errorSocket(MensajeRecibidoEvent ev);
}
