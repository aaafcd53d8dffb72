/*
 * Feeds raw buffers to MessageSocket.procesaBufer and collects each line as code:message. It also
 * checks that abierto() notices, within ten seconds, a connection closed by a loopback server.
 */
package sockets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageSocketTest {

    @Test
    void separaLineasEntreLecturasYLeeElCodigo() {
        MessageSocket socket = new MessageSocket();
        socket.setProcesaMensajes(true);
        List<String> recibidos = new ArrayList<>();
        socket.addMessageSocketListener(new MessageSocketListener() {
            public void mensajeRecibido(MensajeRecibidoEvent ev) {
                recibidos.add(ev.getCodigo() + ":" + ev.getMensaje());
            }
            public void buferRecibido(BuferRecibidoEvent ev) { }
            public void errorSocket(MensajeRecibidoEvent ev) { }
        });
        // hola\r\n gives code 12 without the \r; ab is held in the socket until the rest of its
        // line arrives.
        leer(socket, "012hola\r\nab");
        // ab plus c gives abc, which has no numeric code and gets 999; the empty line is skipped;
        // 080 gives code 80.
        leer(socket, "c\n\nhi\n080ENCENDIDO_INMEDIATO\n");
        // Accented letters encoded by getBytes() must come out unchanged.
        leer(socket, "218Cerrado el sábado\n219Camión\n");
        assertEquals(List.of("12:hola", "999:abc", "999:hi", "80:ENCENDIDO_INMEDIATO",
                "218:Cerrado el sábado", "219:Camión"), recibidos);
    }

    @Test
    void siElServidorCierraLaConexionDejaDeEstarAbierta() throws Exception {
        try (ServerSocket servidor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MessageSocket socket = new MessageSocket();
            socket.setHost("127.0.0.1");
            socket.setPuerto(servidor.getLocalPort());
            assertTrue(socket.open());
            // Accepts the connection and closes it at once, so the client reaches end of stream.
            servidor.accept().close();
            long limite = System.currentTimeMillis() + 10000;
            while (socket.abierto() && System.currentTimeMillis() < limite)
                Thread.sleep(50);
            assertFalse(socket.abierto());
        }
    }

    static void leer(MessageSocket socket, String texto) {
        byte[] bufer = texto.getBytes();
        socket.procesaBufer(bufer, bufer.length);
    }
}
