package sockets;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        leer(socket, "012hola\r\nab");
        leer(socket, "c\n\nhi\n080ENCENDIDO_INMEDIATO\n");
        assertEquals(List.of("12:hola", "999:abc", "999:hi", "80:ENCENDIDO_INMEDIATO"), recibidos);
    }

    static void leer(MessageSocket socket, String texto) {
        byte[] bufer = texto.getBytes();
        socket.procesaBufer(bufer, bufer.length);
    }
}
