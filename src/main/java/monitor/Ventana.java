/*
 * Drives a ticket-calling display screen: incoming '|'-separated messages feed Alta, Baja,
 * nuevoRecuerdo and the banner methods, which fill the immediate queue, the reminder queue, the
 * ticket list and the scrolling banner. A loop started by iniciar picks one card per cycle from
 * the CardLayout in panelPrincipal: a just-called ticket first, otherwise the reminder grid,
 * otherwise the previous-tickets grid or the picture. Each card's content is filled on the Swing
 * event thread through invokeAndWait, and then the loop waits about milisegPanel milliseconds. The
 * constructor builds everything, ajustar sizes the frame and lays out the panels from its real
 * bounds, and iniciar connects and runs the loop; the static main and log are shared with the rest
 * of the program.
 */
package monitor;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.l2fprod.common.swing.PercentLayout;

import monitor.datos.TablaColas;
import monitor.utiles.AlmacenStringSecundario;
import monitor.utiles.AlmacenStrings;
import monitor.utiles.BannerGrafico;
import monitor.utiles.Global;
import monitor.utiles.ListaTickets;
import monitor.utiles.SmoothLabel;
import monitor.utiles.colaBase;
import monitor.utiles.colaRecuerdo;
import monitor.utiles.datosMensaje;

/**
 * A single window is expected, since the constructor stores itself in the static main, which
 * repintar uses for direct painting.
 */
public final class Ventana extends JFrame{
    Configuracion conf;             // se guarda cuando se cierra el programa

    GridRecuerdo grid;              // panel que muestra los tickets pendientes
    GridRecuerdo gridAnt;           // panel que muestra los ultimos tickets
    AudioClip clip                     // se utiliza para notificar nuevos tickets cara al publico
             = null;
    /**
     * Created only when voice is enabled; in that case no clip is loaded, and espera keeps waiting
     * while it reports playback in progress.
     */
    ReproductorVoz voz = null;
    colaBase inmediata;             // cola de los tickets propios de la sala cara al publico no atendidos todavia
    colaRecuerdo recuerdo;          // cola de  los tickets propios de la sala cara al publico ya llamados (pendientes)
    /**
     * Holds the ticket of every message accepted by Alta; actualizarGridAnteriores passes
     * colasConPendientes to it to get the strings shown in the previous-tickets grid.
     */
    ListaTickets listaTickets;
    /**
     * Names of queues whose pending count is not "0"; rebuilt by actualizarColasConPendientes and
     * emptied when the queue registry receives FIN_REGISTROS.
     */
    ArrayList<String> colasConPendientes;
    /**
     * Flipped by each successful actualizarGridAnteriores, so the previous-tickets grid alternates
     * between the first 15 and the last 15 tickets; showing a call or the reminders resets it to
     * true.
     */
    boolean anterioresDesdeElPrimero = true;

    public BufferedImage fondo = null;
    public Cursor cursorTransparente;
    /**
     * Cleared and set again around each run of mirarListas in iniciar, so the outer loop restarts
     * the main loop whenever it returns.
     */
    public boolean bucleIniciado = false;
    public static Logger log;
    public static Ventana main;         //puntero estatico a la ventana

    AlmacenStrings trad;
    AlmacenStringSecundario tradJar;
    
    String palabraMesa = "Mesa";
    String palabraHoraCita = "horaCita";
    
    /**
     * Compared by cambiarPanel to skip redundant switches, and by espera to cut a wait short while
     * the picture is on screen.
     */
    String panelActual;                 // nombre del Card que se muestra actualmente

    PercentLayout pcly;
    Comunicaciones com;
    public boolean errorEnVoz = false;

    /**
     * Set at the start of each loop cycle; cambiarPanel compares it with tiempoProximoRecuerdo to
     * decide whether the previous-tickets card may be shown yet.
     */
    public volatile long tiempoInicioBucle;
    public volatile long tiempoProximoRecuerdo;
    /**
     * Four panel periods with a floor of 20000 ms, worked out in the constructor.
     */
    public long demasiadoParado;
    public boolean continuarBucle = true;
    BannerGrafico bg;
    /**
     * Tracks whether the banner currently has 0% of the height, so adding a message shows it and
     * removing the last one hides it.
     */
    boolean bannerOculto;
    Container contenedorPrincipal;
    TablaColas colas;
    /**
     * When true, the next picture-or-previous cycle shows the picture; set to false after the
     * picture only if mostrarAnteriores is on.
     */
    boolean turnoFoto;

    public Ventana(GraphicsConfiguration gc) {
        super(gc);
        
        main = this;
        prepararLogging();
        conf = Configuracion.instanciaUnica();
        // The translation file is read twice: trad gets the local copy and tradJar a secondary
        // copy. When the local one loads, it is merged with the secondary one and saved only if
        // consolidar returns true; when it does not load, the secondary store takes its place and
        // is written out.
        trad =  new AlmacenStrings();
        tradJar = new AlmacenStringSecundario();
        tradJar.cargar("traduccion.txt");
        if (trad.cargar("traduccion.txt")) {
            if (trad.consolidar(tradJar))
                trad.guardar();
        } else {
            trad = tradJar;
            trad.guardar();
        }
        palabraMesa = trad.valor("mesa");
        palabraHoraCita = trad.valor("horaCita");
        // Windowed mode keeps the title bar, full-screen mode drops it; this must happen before
        // the frame becomes displayable, because Swing rejects setUndecorated after that.
        setUndecorated(!conf.enVentana);
        initComponents();

        // Both grids go into panels created by initComponents, so they can only be built after it.
        grid = new GridPendientes(this);
        panel_Recordatorio.add(grid, BorderLayout.CENTER);

        gridAnt = new GridAnteriores(this);
        panel_Anteriores.add(gridAnt, BorderLayout.CENTER);

        creaCursorOculto();
        // se programa la primera muestra de tickets anteriores con un minuto de retardo
        tiempoProximoRecuerdo = System.currentTimeMillis() + 60000;
        // se mira que imagen de fondo se debe utilizar
        ((PanelAnuncio)panel_Imagen).preparaFondo();

        // Voice takes precedence over the plain sound; the notification clip is loaded only when
        // voice is off and sound is on.
        if (conf.vozActivada)
            voz = new ReproductorVoz();
        else if (conf.sonidoActivado) {
            // The sound file is first looked up under rutaRecursos and then in the working
            // directory; if loading fails, sound is switched off in the configuration.
            File wav = new File(conf.rutaRecursos + "\\notify.wav");
            if (!wav.exists()) {
                wav = new File("notify.wav");
            }
            try {
                clip = Applet.newAudioClip(wav.toURI().toURL());
            } catch (Exception exc) {
                clip = null;
                conf.sonidoActivado = false;
            }
        }
        
        inmediata = new colaBase();
        recuerdo = new colaRecuerdo();
        listaTickets = new ListaTickets();
        colasConPendientes = new ArrayList<String>();

        com = new Comunicaciones(this);
        colas = TablaColas.getTablaColas();
        // For example, milisegPanel 3000 gives 12000, which is raised to 20000, while 8000 gives
        // 32000.
        demasiadoParado = conf.milisegPanel * 4;
        if (demasiadoParado < 20000) {
            demasiadoParado = 20000;
        }
        contenedorPrincipal = getContentPane();
        pcly = new PercentLayout(PercentLayout.VERTICAL, 0);
        // The banner starts hidden and is only shown later by iniciarBanner or altaMensajeBanner.
        bg = new BannerGrafico(panelBanner);
        ocultarBanner();
        panelBanner.add(bg);
    }

    //carga los mensajes de un fichero llamado MensajesBanner.txt
    void iniciarBanner() {
        try {
            File fichLineas = new File("MensajesBanner.txt");
            if (fichLineas.exists()){
                String[] lineas = Global.FileReadAllLineNotEmpty(fichLineas);
                if (lineas.length > 0){
                    bg.stop();
                    bg.removeAll();
                    for (String s : lineas){
                        bg.addText(s);
                    }
                    mostrarBanner();
                    bg.start();
                    return;
                }
            }
            bg.stop();
            ocultarBanner();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    void mostrarBanner() {
        PercentLayout pcly = new PercentLayout(PercentLayout.VERTICAL, 0);
        // With PorcentajePantallaBanner = 8, the main panel gets 92% of the height and the banner 8%.
        pcly.addLayoutComponent(panelPrincipal, (100 - conf.porcentajeBanner) + "%");
        pcly.addLayoutComponent(panelBanner, conf.porcentajeBanner + "%");
        // The content pane's layout is replaced each time, and validate makes the new split take
        // effect at once.
        contenedorPrincipal.setLayout(pcly);
        validate();
        bg.start();
        bannerOculto = false;
    }

        /**
         * Gives the main panel the full height and the banner 0%, then stops the banner animation.
         */
        void ocultarBanner() {
        PercentLayout pcly = new PercentLayout(PercentLayout.VERTICAL, 0);
        pcly.addLayoutComponent(panelPrincipal, "100%");
        pcly.addLayoutComponent(panelBanner, "0%");
        contenedorPrincipal.setLayout(pcly);
        validate();
        bg.stop();
        bannerOculto = true;
    }

    /**
     * Creates the logs directory if needed and attaches a rotating file handler of 10000 bytes per
     * file and 10 files; since the pattern has no generation marker, java.util.logging appends the
     * generation number to the name. Any failure shows a dialog and ends the process with -1.
     */
    void prepararLogging(){
        try {
            File logdir = new File("logs\\");
            if (!logdir.exists()){
                logdir.mkdir();
            }
			log = Logger.getLogger("Logger");
			FileHandler fh =
				new FileHandler("logs\\monitor.log", 10000, 10);
			fh.setFormatter(new SimpleFormatter());
			log.addHandler(fh);
			log.setLevel(Level.FINEST);
		} catch (Exception exc) {
            javax.swing.JOptionPane.showMessageDialog(null,
                    "No se ha podido iniciar el proceso de LOG");
            System.exit(-1);
		}
    }

    /**
     * Writes the message and the full stack trace of ex as a single WARNING record.
     */
    public static void logException(String s, Exception ex){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		log.log(Level.WARNING, "{0}\n{1}", new Object[]{ s , sw.toString() });
	}

    public void creaCursorOculto(){
        // An all-zero ARGB array is fully transparent, so the 16x16 image yields a cursor that
        // cannot be seen; preparaPaneles puts it on all four cards.
        int[] pixels = new int[16 * 16];
        java.awt.Image image = java.awt.Toolkit.getDefaultToolkit().createImage(
                new java.awt.image.MemoryImageSource(16, 16, pixels, 0, 16));
        cursorTransparente = java.awt.Toolkit.getDefaultToolkit().createCustomCursor(image, new java.awt.Point(0, 0),
                "invisibleCursor");
    }

    /**
     * Windowed mode uses a fixed 600x375 frame, otherwise the frame covers the whole screen of gc.
     * It is made visible before preparaPaneles because that method sizes fonts and grids from the
     * root pane's bounds.
     */
    public void ajustar(GraphicsConfiguration gc) {
        Rectangle rec = gc.getBounds();
        if (conf.enVentana)
            setSize(600, 375);
        else
            setBounds(rec);
        setVisible(true);
        preparaPaneles();
    }

    void preparaPaneles(){
        Rectangle rec = getRootPane().getBounds();
        // The non-short-circuit & still needs both settings true for the room column to appear in
        // the reminder grid.
        boolean mostrarColumnaSala = conf.mostrarSalaAtencion & conf.mostrarColumnaSalaAtencion;
        grid.prepararGrid(rec, mostrarColumnaSala, false, conf.colorBanda1, conf.colorBanda2);
        gridAnt.prepararGrid(rec, true, true, conf.colorBanda3, conf.colorBanda4);
        SmoothLabel lb = new SmoothLabel();
        lb.setText(trad.valor("ultimosTickets"));
        lb.setForeground(conf.colorBanda3);
        lb.setBackground(conf.colorBanda4);
        lb.setPreferredSize(new Dimension((int)rec.getWidth(), gridAnt.getRowHeight()));
        lb.setFont(gridAnt.fuenteCelda);
        lb.setOpaque(true);
        lb.setHorizontalAlignment(SwingConstants.CENTER);
        // The caption label sits above the previous-tickets grid, with its height matched to one
        // grid row.
        panel_Anteriores.add(lb, BorderLayout.NORTH);
        panel_Anteriores.add(gridAnt, BorderLayout.CENTER);
        pcly = new PercentLayout(PercentLayout.VERTICAL, 0);
        // The immediate card is split vertically: with time and room both shown, ticket and desk
        // each get (100 - 32) / 2 = 34%, plus 19% and 13%, adding up to 100; with both hidden they
        // get 50% each; with only the time shown, integer division gives 43% each.
        int porcentajeHora = (conf.ocultarHora) ? 0: 13;
        int porcentajeSala = (conf.mostrarSalaAtencion) ? 19:0;
        int porcentajeTicket = (100 - (porcentajeHora + porcentajeSala)) / 2;
        pcly.addLayoutComponent(lbMesa, porcentajeTicket+"%");
        pcly.addLayoutComponent(lbNumeroTicket,porcentajeTicket+"%");
        pcly.addLayoutComponent(lbLocalizacion,porcentajeSala+"%");
        pcly.addLayoutComponent(lbHoraTicket,porcentajeHora+"%");
        // Font sizes follow the root pane height, so on a 1080-pixel screen the ticket number is
        // drawn at about 259 points.
        lbNumeroTicket.setFont(lbNumeroTicket.getFont().deriveFont(rec.height * 0.24F));
        lbNumeroTicket.setForeground(conf.colorTicket);
        lbMesa.setFont(lbMesa.getFont().deriveFont(rec.height * 0.22F));
        lbMesa.setForeground(conf.colorMesa);
        lbHoraTicket.setFont(lbHoraTicket.getFont().deriveFont(rec.height * 0.12F));
        lbHoraTicket.setForeground(conf.colorHora);
        lbLocalizacion.setFont(lbHoraTicket.getFont().deriveFont(rec.height * 0.14F));
        lbLocalizacion.setForeground(conf.colorSala);
        panel_Inmediato.setLayout(pcly);
        panel_Inmediato.setBackground(conf.colorBanda2);

        panel_Imagen.setCursor(cursorTransparente);
        panel_Inmediato.setCursor(cursorTransparente);
        panel_Recordatorio.setCursor(cursorTransparente);
        panel_Anteriores.setCursor(cursorTransparente);
    }
    
    public void iniciar() {
        // Without a server connection the program shows an error naming the server address and
        // exits with -1.
        if (!com.conectar())  {
            MsgBox(trad.valor("error_conexion") + conf.ipServidor);
            System.exit(-1);
        }
        listaTickets.clear();
        iniciarBanner();
        com.enviarConexion();
        // mirarListas only leaves through an uncaught throwable; if it ever returns, the
        // interruption is logged with the last ticket shown and the loop runs again.
        while (!bucleIniciado) {
            bucleIniciado = true;
            mirarListas();
            //bucle interrumpido, se lanza el bucle de nuevo
            log.log(Level.WARNING, "El bucle principal se ha interrumpido. \n"
                    + "Último ticket: {0}\nSe ejecuta de nuevo...",
                    lbNumeroTicket.getText());
            bucleIniciado = false;                       //se desactiva salida
        }
    }

    /**
     * Sleeps in 100 ms steps until the time is used up and any voice playback has ended. For
     * example, lapso 250 takes three sleeps, ending at -50. It returns early when the picture is
     * on screen and a call is queued, so new calls are not delayed.
     */
    void espera(long lapso) {
        while (lapso > 0 || (voz != null && voz.reproduccionEnCurso)) {
            if (panelActual.equals("cardImagen") && inmediata.size() > 0) {
                return;
            }
            Global.sleep(100);
            lapso = lapso - 100;
        }
    }

    void cambiarPanel(final String nombre) {
        // Showing the immediate card again is still repainted, because the labels now hold a
        // different ticket.
        if (nombre.equals(panelActual)) {
            if (panelActual.equals("cardInmediato"))
                repintar();
            return;
        }
        // The previous-tickets card is allowed only once tiempoProximoRecuerdo has passed (60 s
        // after start at first) and is then held back for another 30 s; otherwise the request is
        // ignored and the current card stays.
        if (nombre.equalsIgnoreCase("cardAnteriores")) {
            if (tiempoProximoRecuerdo > tiempoInicioBucle)
                return;
            tiempoProximoRecuerdo = System.currentTimeMillis() + 30000;
        }
        // Recorded before the switch is shown, so espera sees the new card even when the switch is
        // queued with invokeLater.
        panelActual = nombre;
        final java.awt.Container c = panelPrincipal;
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            ((java.awt.CardLayout)c.getLayout()).show(c, nombre);
            repintar();
        } else {
            try {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            ((java.awt.CardLayout)c.getLayout()).show(c, nombre);
                        } catch(Exception exc) {
                            log.log(Level.WARNING, "Excepcion en cambiarPanel: {0}", exc.getMessage());
                        }
                    }
                });
            } catch(Exception exc) {
                log.log(Level.WARNING, "Excepcion en cambiarPanel: {0}", exc.getMessage());
            }
        }
    }

    /**
     * Paints the whole frame synchronously through its own Graphics instead of waiting for a
     * queued repaint.
     */
    void repintar(){
        Graphics gr = main.getGraphics();
        main.update(gr);
        gr.dispose();
    }
    
    /**
     * Each cycle a queued call always wins. Otherwise expired reminders are dropped, and the
     * reminders are shown if enabled and present; when alternation is on, they are shown only
     * every other cycle. Otherwise the picture or the previous tickets are shown. Exceptions are
     * logged and the loop carries on.
     */
    void mirarListas() {
        turnoFoto = true;
        continuarBucle = true;
        boolean tocaRecordatorio = true;
        while (true) {
            try {
                tiempoInicioBucle = System.currentTimeMillis();
                if (inmediata.size() > 0) {
                    imprimirPanelInmediato();
                    tocaRecordatorio = true;
                } else {
                    recuerdo.borrarMensajesCaducados();
                    if (conf.mostrarTiquesEnTransito && recuerdo.size() > 0
                            && (!conf.alternarTiquesYCarteles || tocaRecordatorio)) {
                        imprimirPanelRecordatorio();
                        tocaRecordatorio = false;
                    } else {
                        imprimirPanelImagenes();
                        tocaRecordatorio = true;
                    }
                }
                // The wait is what remains of the panel period: with milisegPanel 5000 and a 1200
                // ms cycle it is 3800, a 6000 ms cycle gives 50, and a clock moved backwards is
                // capped at 5000.
                long lapso = conf.milisegPanel - (System.currentTimeMillis() - tiempoInicioBucle);
                if (lapso > conf.milisegPanel) {
                    lapso = conf.milisegPanel;
                } else if (lapso <= 0) {
                    lapso = 50;         //el panel ha tardado mas que el tiempo asignado
                }
                espera(lapso);
                // A connection test is sent once per cycle, after the wait.
                com.enviarTestConexion();
            } catch (Exception exc) {
                exc.printStackTrace();
                log.log(Level.SEVERE, "Excepcion en bucle principal: {0}", exc.getMessage());
            }
        }
    }

    /**
     * Takes exactly one call per cycle from the immediate queue, so several queued calls are shown
     * one period each. invokeAndWait makes the loop's wait start only after the labels are set and
     * the sound has started.
     */
    void imprimirPanelInmediato() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    anterioresDesdeElPrimero = true;
                    datosMensaje dm = (datosMensaje) inmediata.desencola();
                    lbNumeroTicket.setText(dm.tiket);
                    lbMesa.setText(palabraMesa + ": " + dm.mesa);
                    lbHoraTicket.setText(palabraHoraCita + dm.hora);
                    lbLocalizacion.setText(dm.localizacion);
                    cambiarPanel("cardInmediato");
                    // The room is spoken only when the room is shown on screen.
                    sonido(dm.tiket, dm.mesa, (conf.mostrarSalaAtencion) ? dm.localizacion : "");
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
            logException("", exc);
        }
    }

    void imprimirPanelRecordatorio() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    anterioresDesdeElPrimero = true;
                    actualizarGridRecordatorio();
                    cambiarPanel("cardRecordatorio");
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
            logException("", exc);
        }
    }

    /**
     * The previous-tickets card is chosen only when it is not the picture's turn and there are
     * tickets to show. Since cambiarPanel can still refuse it on its 30-second timer, the
     * picture's turn comes next either way. The picture is reloaded through preparaFondo each time
     * it is shown.
     */
    void imprimirPanelImagenes() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    boolean hayDatosAnteriores = actualizarGridAnteriores();
                    if (!turnoFoto && hayDatosAnteriores) {
                        if (hayDatosAnteriores) {
                            cambiarPanel("cardAnteriores");
                        }
                        turnoFoto = true;
                    } else {
                        ((PanelAnuncio)panel_Imagen).preparaFondo();
                        cambiarPanel("cardImagen");
                        if (conf.mostrarAnteriores)
                            turnoFoto = false;
                    }
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
            logException("", exc);
        }
    }

    /**
     * Fills up to numFilas rows: each reminder is taken out, written to its row, and handed back
     * with encolaSinOrden. Rows past the available reminders are blanked, so with 6 rows and 4
     * reminders, rows 4 and 5 show spaces.
     */
    void actualizarGridRecordatorio(){
        int numeroMostrar;
        if (conf.numFilas <= recuerdo.size()) {
            numeroMostrar = conf.numFilas;
        } else {
            numeroMostrar = recuerdo.size();
        }
        datosMensaje dm;
        for (int i=0; i < numeroMostrar; i++) {
            dm = (datosMensaje) recuerdo.desencola();
            grid.setValueAt(dm.tiket, i, 0);
            grid.setValueAt(palabraMesa + " " + dm.mesa, i, 1);
            grid.setValueAt(dm.localizacionCorta, i, 2);
            recuerdo.encolaSinOrden(dm);
        }
        for (int i = numeroMostrar; i < conf.numFilas; i++) {
            grid.setValueAt(" ", i, 0);
            grid.setValueAt(" ", i, 1);
            grid.setValueAt(" ", i, 2);
            
        }
    }
    
    /**
     * Fills a 5x3 grid row by row with 15 cells. With 20 tickets, one pass shows tickets 0 to 14
     * and the next shows 5 to 19. With 9 tickets, the start stays at 0 and cells 9 to 14 are
     * blank. Returns false, without flipping the toggle, when there are no tickets or filling
     * fails.
     */
    boolean actualizarGridAnteriores() {
        int idx;
        //se alterna entre mostrar los tickets desde el primero y mostrar los 15 ultimos
        String[] tickets = listaTickets.generarDatosParaMostrar(colasConPendientes);
        int numTickets = tickets.length;
        if (numTickets == 0)
            return false;
        try {
            idx = 0;
            if (!anterioresDesdeElPrimero) {
                idx = numTickets - 15;          // se muestran los 15 ultimos tickets
                if (idx < 0)
                    idx = 0;
            }
            for (int f = 0; f < 5; f++) {
                for (int c = 0; c < 3; c++) {
                    if (idx < numTickets) {
                        gridAnt.setValueAt(tickets[idx], f, c);
                    } else {
                        gridAnt.setValueAt(" ", f, c);
                    }
                    idx++;
                }
            }
            anterioresDesdeElPrimero = !anterioresDesdeElPrimero;
        } catch (Exception exc) {
            logException("", exc);
            return false;
        }
        return true;
    }

    datosMensaje leeMensaje(String msg) {
        //campos separados por '|'
        String[] x = Global.split(msg, '|');
        
        // A location equal to this monitor's own name is cleared, so the screen does not show its
        // own room. At least six fields are needed; fewer throws, which Alta and nuevoRecuerdo
        // catch and log.
        if (conf.nombreMonitor.equalsIgnoreCase(x[5]))
                x[5] = "";
        // The fields are passed to datosMensaje in the order 2, 0, 1, 3, 4, 5.
        return new datosMensaje(x[2], x[0], x[1], x[3], x[4], x[5]);
    }

    /**
     * The first field names the desk whose reminder is removed; a failure is only logged.
     */
    void Baja(String msj) {
        try {
            String[] x = Global.split(msj, '|');
            recuerdo.eliminaMesa(x[0]);
        } catch (Exception exc) {
            logException("Error en 'Baja'. Mensaje:\n" + msj, exc);
        }
    }

    void Alta(String msj) {
        try {
            datosMensaje mensaje =  leeMensaje(msj);
            // Messages for waiting rooms not listed in the configuration are dropped entirely.
            if (ColaValida(mensaje.salaEspera.trim().toUpperCase())) {
                if (conf.mostrarInmediato)
                    inmediata.encola(mensaje);
                // Any earlier reminder for the same desk is removed first, so each desk keeps only
                // its latest call in the reminder queue.
                recuerdo.eliminaMesa(mensaje.mesa);
                recuerdo.encola(mensaje);
                listaTickets.put(mensaje.tiket);
            }
        } catch (Exception exc) {
            logException("Error en 'Alta'. Mensaje:\n" + msj, exc);
        }
    }

    /**
     * Every line except the FIN_REGISTROS marker goes to the queue table; the marker empties
     * colasConPendientes. Exceptions are ignored.
     */
    public void nuevoRegistroColas(String sreg){
        try {
           if (!sreg.equals("FIN_REGISTROS")) {
               colas.nuevoRegistro(sreg);
           } else { 
               colasConPendientes.clear();
           }
           
        } catch (Exception e) {
        }
    }

    /**
     * Adding a message makes a hidden banner visible again.
     */
    void altaMensajeBanner(String msj) {
        if (bg != null)
            bg.addText(msj);
        if (bannerOculto)
            mostrarBanner();
    }

    void bajaMensajeBanner(String msj) {
        if (bg != null) {
            if (msj.equalsIgnoreCase("TODOS"))
                bg.removeAll();
            else
                bg.removeText(msj);
        }
        if (!bannerOculto && bg.numeroMensajes() == 0)
            ocultarBanner();
    }

    void actualizarColasConPendientes(String msj) {
       try {
            // Expects name=count pairs separated by '|': for example, "A=3|B=0|=2" leaves only A.
            // A pair without '=' throws, and the list keeps what was added before it.
            colasConPendientes.clear();
            String[] infoCola = Global.split(msj,'|');
            for (String infoCola1 : infoCola) {
                String[] partes = Global.split(infoCola1,'=');
                if (!partes[1].equals("0") && partes[0].length()>0) {
                    colasConPendientes.add(partes[0]);                    
                }
            }
        } catch (Exception exc) {
            logException("Error en 'actualizarColaConPendientes'. Mensaje:\n" + msj, exc);
        }
    }

    /**
     * Works like Alta but only refreshes the reminder queue, with no immediate call and no entry
     * in the ticket list.
     */
    void nuevoRecuerdo(String msj) {
        try {
            datosMensaje mensaje = leeMensaje(msj);
            if (ColaValida(mensaje.salaEspera.trim().toUpperCase())) {
                //borrar el recuerdo de la misma mesa que el nuevo mensaje
                recuerdo.eliminaMesa(mensaje.mesa);
                recuerdo.encola(mensaje);
            }    
        } catch (Exception exc) {
            logException("Error en 'nuevoRecuerdo'. Mensaje:\n" + msj, exc);
        }
    }
    
    /**
     * The caller passes a trimmed upper-case name, while configured names are only trimmed, so
     * they must be written in upper case to match. A null or empty list accepts every room.
     */
    boolean ColaValida(String sala) {
        if ((conf.salasValidas != null) && (conf.salasValidas.length > 0)) {
            for (int i=0; i< conf.salasValidas.length;i++) {
                if (conf.salasValidas[i].trim().equals(sala)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * A voice failure is logged, printed to standard error with its stack trace, and flagged in
     * errorEnVoz; it is not rethrown, so the loop goes on.
     */
    void sonido(String ticket, String mesa, String zona) {
        if (conf.vozActivada) {
            errorEnVoz = false;
            try {
                voz.reproduce(ticket, mesa, zona);
            } catch (Exception exc) {
                String txtError = "Error al reproducir voz para " + ticket + ", " + mesa + ", " + zona + ":\n" + exc.getMessage();
                log.warning(txtError);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                exc.printStackTrace(pw);
                System.err.println(txtError + "\r\n" + sw.toString());
                errorEnVoz = true;
            }
        } else {
            if (conf.sonidoActivado && clip != null) {
                clip.play();
            }
        }
    }

    void pruebaSonido (){
        // Plays fixed sample values so voice or sound can be checked by hand.
        sonido("CS-847", "0", "puerta m");
    }

    /**
     * Expects "ticket|desk" or "ticket|desk|zone"; the zone is used only when there are exactly
     * three parts.
     */
    void testSonido(String msg) {
        String[] pts = Global.split(msg, '|');
        sonido(pts[0], pts[1], (pts.length == 3) ? pts[2] : "");
    }

     //si delta vale -1 el contenido disminuye, si vale 1 aumenta
    void cambiaFuenteGrid(int delta) {
        // The new size is kept in the configuration, so cerrar saves it on exit.
        conf.altoTipo += delta;
        grid.cambiaFont();
        gridAnt.cambiaFont();
     }

    void procesoTeclas (java.awt.event.KeyEvent evt) {
        // Q exits whatever modifiers are held; Ctrl+Alt+P plays the test sound.
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_Q) {
            cerrar();
        }
        if ((evt.getKeyCode() == java.awt.event.KeyEvent.VK_P) && (evt.isAltDown()) && (evt.isControlDown())) {
            pruebaSonido();
        }
        // The frame keeps the focus, so the grids' own key handling (keypad + and -) gets the keys
        // from here.
        grid.processKeyEvent(evt);
    }

    /**
     * The configuration is saved before exiting, so settings changed at run time, such as the grid
     * font size, are kept.
     */
    void cerrar() {
        conf.guardar();
        System.exit(0);
    }

    void reiniciarConScript(String msg) {
        // The server connection is closed before the restart script is launched.
        com.cerrar();
        Main.reiniciarConScript(msg);
    }

     public void enviarEstoyVivo() {
        com.enviarEstoyVivo();
    }

    /**
     * Builds the four cards of panelPrincipal under the names cambiarPanel and espera use. The
     * fixed fonts, texts and bounds here are only starting values: preparaPaneles and
     * imprimirPanelInmediato replace them, and the content pane's null layout is replaced by a
     * PercentLayout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        panelPrincipal = new JPanel();
        panel_Imagen = new PanelAnuncio();
        panel_Recordatorio = new JPanel();
        panel_Inmediato = new JPanel();
        lbNumeroTicket = new SmoothLabel();
        lbMesa = new SmoothLabel();
        lbLocalizacion = new SmoothLabel();
        lbHoraTicket = new SmoothLabel();
        panel_Anteriores = new JPanel();
        panelBanner = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Monitores");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // Kept until ocultarBanner, called in the constructor, installs the percent split between
        // main panel and banner.
        getContentPane().setLayout(null);

        panelPrincipal.setLayout(new CardLayout());

        panel_Imagen.setLayout(null);
        panelPrincipal.add(panel_Imagen, "cardImagen");

        panel_Recordatorio.setLayout(new BorderLayout());

        panelPrincipal.add(panel_Recordatorio, "cardRecordatorio");

        panel_Inmediato.setLayout(null);

        lbNumeroTicket.setFont(new java.awt.Font("Arial", 1, 140));
        lbNumeroTicket.setHorizontalAlignment(SwingConstants.CENTER);
        lbNumeroTicket.setText("N-988");
        lbNumeroTicket.setMaximumSize(new java.awt.Dimension(9328, 152));
        lbNumeroTicket.setVerticalTextPosition(SwingConstants.TOP);
        panel_Inmediato.add(lbNumeroTicket);
        lbNumeroTicket.setBounds(0, 0, 721, 140);

        lbMesa.setFont(new java.awt.Font("Arial", 1, 130));
        lbMesa.setForeground(new java.awt.Color(51, 51, 255));
        lbMesa.setHorizontalAlignment(SwingConstants.CENTER);
        lbMesa.setText("Mesa 99");
        lbMesa.setVerticalAlignment(SwingConstants.TOP);
        lbMesa.setHorizontalTextPosition(SwingConstants.CENTER);
        panel_Inmediato.add(lbMesa);
        lbMesa.setBounds(0, 144, 720, 140);

        lbLocalizacion.setFont(new java.awt.Font("Arial", 1, 60));
        lbLocalizacion.setForeground(new java.awt.Color(255, 51, 51));
        lbLocalizacion.setHorizontalAlignment(SwingConstants.CENTER);
        lbLocalizacion.setText("Sala Z");
        lbLocalizacion.setHorizontalTextPosition(SwingConstants.CENTER);
        lbLocalizacion.setVerticalTextPosition(SwingConstants.BOTTOM);
        panel_Inmediato.add(lbLocalizacion);
        lbLocalizacion.setBounds(0, 296, 720, 74);

        lbHoraTicket.setFont(new java.awt.Font("Arial", 1, 70));
        lbHoraTicket.setHorizontalAlignment(SwingConstants.CENTER);
        lbHoraTicket.setText("hora");
        lbHoraTicket.setHorizontalTextPosition(SwingConstants.CENTER);
        panel_Inmediato.add(lbHoraTicket);
        lbHoraTicket.setBounds(0, 376, 720, 51);

        panelPrincipal.add(panel_Inmediato, "cardInmediato");

        panel_Anteriores.setLayout(new java.awt.BorderLayout());

        panelPrincipal.add(panel_Anteriores, "cardAnteriores");

        getContentPane().add(panelPrincipal);
        panelPrincipal.setBounds(60, 50, 100, 100);

        panelBanner.setLayout(new java.awt.BorderLayout());

        getContentPane().add(panelBanner);
        panelBanner.setBounds(-20, 10, 100, 100);

        pack();
    }//GEN-END:initComponents

    /**
     * Only windowed mode resizes the grid, and grid is still null while initComponents and pack
     * run.
     */
    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        if ((grid != null) && (conf.enVentana)) {
            grid.ajustaGrid(getBounds());
        }
    }//GEN-LAST:event_formComponentResized

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cerrar();
    }//GEN-LAST:event_formWindowClosing

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        procesoTeclas(evt);
    }//GEN-LAST:event_formKeyPressed
    
    /**
     * Shows a modal dialog centred on this frame.
     */
    void MsgBox(String txt) {
        JOptionPane.showMessageDialog(this, txt);
    }
    
// Variables declaration - do not modify
private javax.swing.JLabel lbHoraTicket;
private javax.swing.JLabel lbLocalizacion;
private javax.swing.JLabel lbMesa;
private javax.swing.JLabel lbNumeroTicket;
private javax.swing.JPanel panelBanner;
private javax.swing.JPanel panelPrincipal;
private javax.swing.JPanel panel_Anteriores;
private javax.swing.JPanel panel_Imagen;
private javax.swing.JPanel panel_Inmediato;
private javax.swing.JPanel panel_Recordatorio;

}
