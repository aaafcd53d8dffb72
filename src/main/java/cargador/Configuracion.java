package cargador;

public class Configuracion    // Configuracion para el CargadorCliente
{
    public String ipServidor;     // IP para localizar al servidor Ateneo
    public String ipServidorSec;  // Direccion secundaria
    public int ipPort=5000;       // Por defecto la TCP Port=5000 hardcoded
    public int ipPortSec;         // Puerto del servidor secundario
    public String fichero;        // Para guardar el archivo que se va a cargar
    public String tipoCliente;    // Nombre de Cliente
    public String nombreServidor; // Para las conexiones UDP sin conocer la IP del servidor
    public boolean usandoUDP=false;//false para TCP tradicional, true para udp y localizar servidor
}
