/*
 * Sustituto del servidor de colas, para usar el monitor y su cargador en una maquina sin el
 * servidor real. No lleva colas ni tickets: una persona, o un programa que escribe en su entrada,
 * hace de servidor. Es un programa de un solo fichero:
 *
 *     java -cp Monitor.jar stubs/ServidorColas.java PUERTO CARPETA [NOMBRE]
 *
 * - Escucha en 127.0.0.1, puerto TCP PUERTO, a cualquier numero de clientes, y muestra cada linea
 *   que recibe tal como llega (201Monitor1, 210Monitor1, 299Monitor1...).
 * - Manda cada linea que se escribe en su entrada, tal cual, a todos los clientes conectados
 *   (por ejemplo 202Ana|A-12|3|SALA1|10:30|Consulta 2).
 * - Contesta al cargador con los ficheros de CARPETA: Monitor.jar y los paquetes .zip.
 * - En el puerto UDP PUERTO contesta a "buscaServidor" con la marca que espera SocketUDP (de ahi
 *   Monitor.jar en el classpath), NOMBRE y 127.0.0.1.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import sockets.SocketUDP;

public class ServidorColas {

    static final List<Cliente> clientes = new CopyOnWriteArrayList<>();
    static File carpeta;

    public static void main(String[] args) throws IOException {
        int puerto = Integer.parseInt(args[0]);
        carpeta = new File(args[1]);
        String nombre = args.length > 2 ? args[2] : "ServidorColas";
        InetAddress local = InetAddress.getLoopbackAddress();
        ServerSocket escucha = new ServerSocket(puerto, 50, local);
        DatagramSocket udp = new DatagramSocket(puerto, local);
        hilo(() -> contestarBusquedas(udp, nombre));
        hilo(ServidorColas::repartirEntrada);
        System.out.println("Escuchando en 127.0.0.1:" + puerto);
        while (true) {
            Cliente cliente = new Cliente(escucha.accept());
            clientes.add(cliente);
            hilo(cliente::atender);
        }
    }

    static void hilo(Runnable tarea) {
        Thread hilo = new Thread(tarea);
        hilo.setDaemon(true);
        hilo.start();
    }

    /** Cada linea de la entrada va a todos los clientes */
    static void repartirEntrada() {
        try {
            BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
            String linea;
            while ((linea = entrada.readLine()) != null)
                for (Cliente cliente : clientes) {
                    try {
                        cliente.enviar(linea);
                    } catch (IOException exc) {
                        System.out.println("No se pudo enviar: " + exc.getMessage());
                    }
                }
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    static void contestarBusquedas(DatagramSocket udp, String nombre) {
        byte[] bufer = new byte[200];
        try {
            while (true) {
                DatagramPacket paquete = new DatagramPacket(bufer, bufer.length);
                udp.receive(paquete);
                if (!new String(paquete.getData(), 0, paquete.getLength()).equals("buscaServidor"))
                    continue;
                byte[] respuesta = (SocketUDP.MARCA_SERVIDOR + " " + nombre + " 127.0.0.1").getBytes();
                udp.send(new DatagramPacket(respuesta, respuesta.length, paquete.getSocketAddress()));
            }
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    /** Nombres de los .zip de la carpeta, separados por | */
    static String paquetes() {
        String[] zips = carpeta.list((dir, nombre) -> nombre.toLowerCase().endsWith(".zip"));
        Arrays.sort(zips);
        return String.join("|", zips);
    }

    static String tamanoYSuma(File fichero) throws IOException {
        byte[] datos = Files.readAllBytes(fichero.toPath());
        Adler32 suma = new Adler32();
        suma.update(datos);
        return datos.length + "|" + suma.getValue();
    }

    static class Cliente {
        final Socket socket;
        final OutputStream salida;

        Cliente(Socket socket) throws IOException {
            this.socket = socket;
            salida = socket.getOutputStream();
        }

        void atender() {
            try {
                BufferedReader entrada = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String linea;
                while ((linea = entrada.readLine()) != null) {
                    System.out.println(linea);
                    contestarCargador(linea);
                }
            } catch (IOException exc) {
                System.out.println("Cliente desconectado: " + exc.getMessage());
            }
            clientes.remove(this);
        }

        /** Codigos de CargadorCliente: 889 lista, 880 version, 881/882 el JAR, 883-885 un zip */
        void contestarCargador(String linea) throws IOException {
            if (linea.length() < 3)
                return;
            String nombre = linea.substring(3);
            File jar = new File(carpeta, "Monitor.jar");
            switch (linea.substring(0, 3)) {
                case "889": enviar("883" + paquetes()); break;
                case "880": enviar("880" + jar.lastModified()); break;
                case "881": enviar("881" + tamanoYSuma(jar)); break;
                case "882": enviar(Files.readAllBytes(jar.toPath())); break;
                case "883": enviar("880" + new File(carpeta, nombre).lastModified()); break;
                case "884": enviar("882" + tamanoYSuma(new File(carpeta, nombre))); break;
                case "885": enviar(Files.readAllBytes(new File(carpeta, nombre).toPath())); break;
                default: break;
            }
        }

        void enviar(String linea) throws IOException {
            enviar((linea + "\n").getBytes());
        }

        synchronized void enviar(byte[] datos) throws IOException {
            salida.write(datos);
            salida.flush();
        }
    }
}
