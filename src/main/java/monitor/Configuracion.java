/*
 * A single instance holds the monitor settings read from ConfiguracionMonitor.ini. Fields start
 * with defaults, and cargar overwrites each one from its key through valor or valorColor, usually
 * passing the current value as the fallback so that a missing key keeps the default. cargar also
 * derives dependent values: UDP mode, the secondary server fallback, and the panel time in
 * milliseconds. guardar writes back only altoTipo, and only when it changed. cargar must run
 * before other classes read the fields.
 */
package monitor;

import java.awt.Color;
import java.awt.Font;

import monitor.utiles.ConfiguracionBase;
import monitor.utiles.Global;

/**
 * Configuracion del monitor, leida de ConfiguracionMonitor.ini
 */
public class Configuracion extends ConfiguracionBase {

	private static final String nombreFichero = "ConfiguracionMonitor.ini";
	
    private static Configuracion _yo = null;

    /**
     * Created on the first call; later calls return the same object, so every class shares one set
     * of values.
     */
    public static Configuracion instanciaUnica() {
        if (_yo == null)
            _yo = new Configuracion();
        return _yo;
    }

    public String ipServidor;
    public int ipPort;
    public String ipServidorSec;
    public int ipPortSec;
    public String nombreServidor;
    public boolean usandoUDP = false;
    public boolean vozActivada = false;
    public boolean sonidoActivado = false;
    /**
     * Forced to at least 4 in cargar; milisegPanel is derived from it there, so the 6000 default
     * only lasts until cargar runs.
     */
    long segundosPanel = 4;
    public long milisegPanel = 6000;
    public String[] salasValidas;
    /**
     * Font size for the grid cells; GridRecuerdo derives its cell font from it and guardar
     * persists it.
     */
    float altoTipo;
    public boolean asesores = false;
    public boolean enVentana = false;
    public boolean ocultarHora = false;
    public String nombreMonitor;

    public boolean mostrarSalaAtencion = true;
    public boolean mostrarColumnaSalaAtencion = true;
    public boolean mostrarTiquesEnTransito = true;
    public boolean mostrarTiquesEnTransitoUnaVez = false;
    public boolean alternarTiquesYCarteles = false;

    public Color colorBanda1 = new Color(0, 0, 175);
    public Color colorBanda2 = new Color(220, 220, 220);
    public Color colorBanda3 = new Color(220, 220, 220);
    public Color colorBanda4 = new Color(0, 0, 175);
    public Color colorTicket = new Color(0, 0, 0);
    public Color colorMesa = new Color(0, 0, 175);
    public Color colorSala = new Color(255, 0, 0);
    public Color colorHora = new Color(0, 0, 0);
    public boolean mostrarAnteriores = true;
    public int numFilas = 6;
    public int pausaEntreIdiomas = 0;

    /**
     * Static, so it is shared regardless of instance; cargar overwrites it from FicheroEjecucion.
     */
    public static String ficheroEjecucion = "javaw -jar monitor.jar";
    public String rutaRecursos = "recursos";

    public boolean mostrarInmediato = true;
    public Color colorFondoBanner = Color.lightGray;
    public Color colorTextoBanner = Color.red;
    public String fuenteBanner = "Arial";
    public int porcentajeBanner = 8;            // Altura en porcentaje respecto a la altura de la pantalla
    public float proporcionFuenteBanner = 0.9f;
    /**
     * Style flags are OR-ed: BOLD (1) | ITALIC (2) = 3.
     */
    public int estiloFuenteBanner = Font.BOLD | Font.ITALIC;

    /**
     * Private, so instances are only obtained through instanciaUnica.
     */
    private Configuracion() { }

    public boolean cargar() {
    	super.cargar(nombreFichero);
    	nombreServidor = valor("nombreServidor", "");
    	// A non-empty server name alone switches on UDP mode, and Comunicaciones then ignores
    	// IpServidor in abrir.
    	if(!nombreServidor.equals("")) usandoUDP = true;
        ipServidor = valor("IpServidor", "");
        ipPort = valor("IpPort", 5000);
        ipServidorSec = valor("IpServidorSec", "");
        // An unset secondary server reuses the primary; e.g. with IpPortSec missing, 0 is read and
        // replaced by ipPort (5000 by default).
        if(ipServidorSec.equals("")) ipServidorSec = ipServidor;
        ipPortSec = valor("IpPortSec", 0);     // Si no se especifica se usa el puerto principal
        if(ipPortSec == 0) ipPortSec = ipPort;
        vozActivada = valor("reproducirVoz", false);
        sonidoActivado = valor("reproducirSonido", false);
        segundosPanel = valor("segundosPanel", segundosPanel);
        // E.g. segundosPanel=2 in the file is raised to 4, giving milisegPanel = 4000.
        if(segundosPanel < 4) segundosPanel = 4;
        milisegPanel = segundosPanel * 1000;
        // Sacarlos a partir del texto de salasValidas
        String temp = valor("salasValidas", "");
        // The text is uppercased before being split at ','; with an empty or missing key
        // salasValidas stays null.
        if(temp.length() > 0) salasValidas = Global.split(temp.toUpperCase(), ',');
        altoTipo = (float)valor("altoTipo", 110.0);
        asesores = valor("asesores", false);
        enVentana = valor("enVentana", false);
        ocultarHora = valor("OcultarHora", false);
        nombreMonitor = valor("nombre", "Sin especificar");
        mostrarSalaAtencion = valor("mostrarSalaAtencion", true);
        mostrarColumnaSalaAtencion = valor("MostrarColumnaSalaAtencion", mostrarColumnaSalaAtencion);
        colorBanda1 = valorColor("colorBanda1", colorBanda1);
        colorBanda2 = valorColor("colorBanda2", colorBanda2);
        // The fallbacks are the band 2 and band 1 values just loaded, so bands 3 and 4 mirror 2
        // and 1 unless set; this relies on the two lines above running first.
        colorBanda3 = valorColor("colorBanda3", colorBanda2);
        colorBanda4 = valorColor("colorBanda4", colorBanda1);
        colorTicket = valorColor("colorTicket", colorTicket);
        colorMesa = valorColor("colorMesa", colorMesa);
        colorSala = valorColor("colorSala", colorSala);
        colorHora = valorColor("colorHora", colorHora);
        mostrarAnteriores = valor("MostrarTicketsAnteriores", mostrarAnteriores);
        pausaEntreIdiomas = valor("PausaEntreIdiomas", pausaEntreIdiomas);
        ficheroEjecucion = valor("FicheroEjecucion", ficheroEjecucion);
        mostrarTiquesEnTransito = valor("MostrarTiquesEnTransito", mostrarTiquesEnTransito);
        mostrarTiquesEnTransitoUnaVez = valor("mostrarTiquesEnTransitoUnaVez", mostrarTiquesEnTransitoUnaVez);
        alternarTiquesYCarteles = valor("AlternarTiquesYCarteles", alternarTiquesYCarteles);
        rutaRecursos = valor("RutaRecursos", rutaRecursos);

        mostrarInmediato = valor("mostrarInmediato", true);
        // GridRecuerdo divides the grid height by this value, so it needs to be positive.
        numFilas = valor("numFilas", 6);
        colorFondoBanner = valorColor("ColorFondoBanner", colorFondoBanner);
        colorTextoBanner = valorColor("ColorTextoBanner", colorTextoBanner);
        fuenteBanner = valor("NombreFuenteBanner", fuenteBanner);
        porcentajeBanner = valor("PorcentajePantallaBanner", porcentajeBanner);
        proporcionFuenteBanner = valor("ProporcionFuenteBanner", proporcionFuenteBanner);
        estiloFuenteBanner = valor("EstiloFuenteBanner", estiloFuenteBanner);

    	// Always reports success.
    	return true;
    }

    @Override
	public boolean guardar() {
        // Compares against the stored value (0 if absent) and saves only when altoTipo differs;
        // otherwise nothing is written and the result is still true.
        float tipoGuardado = valor("altoTipo", 0.0f);
        if (altoTipo != tipoGuardado) {
            ponValor("altoTipo", String.valueOf(altoTipo));
            return super.guardar();
        }
        return true;
    }
}
