/*
 * Scrolls text messages across the panel from right to left, one message at a time. Each message
 * is rendered once into an image as wide as its text and as tall as the panel, using a font shrunk
 * to fit the height. After start, a java.util.Timer task shifts posInicial 4 pixels left every 40
 * ms and asks for a repaint. When the image has fully left the panel, the next message enters from
 * the right edge. A message removed while on screen is only flagged and is dropped when
 * cambiarMensaje moves past it.
 */
package monitor.utiles;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

import monitor.Configuracion;

public class BannerGrafico extends JPanel {
    JPanel contenedor;
    class MensajeTexto {
        public String texto;
        public Image bmp;
        public int anchoImagen;
        /**
         * Set by removeText for the message on screen; cambiarMensaje removes it, and
         * numeroMensajes no longer counts it.
         */
        public boolean paraBorrar;
        public MensajeTexto() {
            paraBorrar=false;
        }
    }
    
    /**
     * alto and ancho start at 1 rather than 0, so the first resize to a real width differs from
     * ancho and builds the font and images.
     */
    private int alto=1;
    private int ancho=1;
    private Color colorFondo;
    private Color colorTexto = Color.red;
    private Font fuenteBanner=null;
    int vueltasInicio;
    
    /**
     * X coordinate of the current image's left edge; 0 at start, so the first message appears
     * already at the left and later ones enter from getWidth().
     */
    int posInicial=0;
    Timer timer;
    private final ArrayList<MensajeTexto> mensajes = new ArrayList();
    MensajeTexto mensajeActual;
    private int posMensajeActual=0;
    Configuracion conf;

    public BannerGrafico(JPanel contenedor) {
        super();
        this.contenedor = contenedor;
        conf = Configuracion.instanciaUnica();
        //Colores tomados de la configuración
        colorFondo = conf.colorFondoBanner;
        colorTexto = conf.colorTextoBanner;

        addComponentListener(new ComponentListener() {
            @Override public void componentResized(ComponentEvent e) {
                onResized();
            }            
            @Override public void componentMoved(ComponentEvent e) {
            }
            @Override public void componentShown(ComponentEvent e) {
            }
            @Override public void componentHidden(ComponentEvent e) {
            }
        });
        // start creates a fresh Timer because one that stop has cancelled cannot schedule tasks
        // again.
        timer = new Timer();
    }
    
    public void setColor(Color fondo,Color tinta) {
        colorFondo=fondo;
        colorTexto=tinta;
    }

    /**
     * Renders at once with the current font and height; if that fails, paint retries lazily
     * because bmp stays null.
     */
    public synchronized void addText(String texto) {
        MensajeTexto mt = new MensajeTexto();
        mt.texto=texto;
        generarBmp(mt);
        mensajes.add(mt);
    }

    /**
     * Removes every message with equal text. After removing an entry before the current one,
     * posMensajeActual is decremented so it still names the same message, and i-- re-checks the
     * slot the next entry shifted into. Example: [A,B,C] with current 2 (C); removing A makes the
     * list [B,C] and current 1, still C.
     */
    public synchronized void removeText(String texto) {        
        for (int i=0;i<mensajes.size();i++) {
            MensajeTexto mt = mensajes.get(i);
            if (mt.texto.equals(texto)) {
                if (posMensajeActual == i) {
                    //Marcamos para borrar
                    mt.paraBorrar=true;
                } else {
                    //Lo quitamos ya
                    mensajes.remove(mt);
                    if (i < posMensajeActual) posMensajeActual--;
                    i--;
                }
            }
        }
    }
    
    /**
     * Cuenta el número de mensajes que hay en el banner
     * @return 
     */
    public int numeroMensajes() {
        int numero=0;
        for (MensajeTexto m :mensajes) {
            if (!m.paraBorrar) numero++;
        }
        return numero;
    }

    @Override
    public synchronized void removeAll() {
        // Overrides JPanel.removeAll but only empties the message list; paint then draws just the
        // background.
        mensajes.clear();
    }
    
    public synchronized void regenerarBitmaps() {
        for (MensajeTexto mt : mensajes)
            generarBmp(mt);
    }
    
    
    /**
     * Calculamos la nueva fuente para que se encaje en el alto
     */
    public void onResized() {
        // alto follows every resize, but the font and images are rebuilt only when the width
        // changes and the height is positive, so a height-only change keeps the old images.
        alto = getHeight();
        if (getWidth() != ancho && getHeight() > 0) {            
            calcularFuente();
            regenerarBitmaps();
            ancho = getWidth();
        }
    }
    
    public void start() {
        // With no messages nothing is scheduled, so messages added later need another call to
        // start.
        if (mensajes.isEmpty()) return;
        posMensajeActual=0;
        mensajeActual = mensajes.get(posMensajeActual);        
        posInicial=0;
        vueltasInicio=0;
        timer = new Timer();

        // Runs on the Timer's own thread; repaint only queues a paint on the Swing side.
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                repaint();
                posInicial -= 4;
                // Switches once the image's right edge reaches x=0. For a 200-pixel-wide message
                // starting at 0, that takes 50 ticks, or 2 s. The next message then starts at the
                // panel width, e.g. 800, and needs (800+width)/4 ticks.
                if (posInicial <= -(mensajeActual.anchoImagen)) {
                    //Cambiamos de mensaje
                    posInicial = getWidth();                    
                    cambiarMensaje();
                }
            }
        };
        
        // First run after 2000 ms, then repeated every 40 ms.
        timer.schedule(tt,2000,40);        
    }
    
    public void stop() {
        timer.cancel();
    }
    
    /**
     * Activa el siguiente mensaje y, si tiene que borrar uno, lo borra
     */
    private synchronized void cambiarMensaje() {
        // Removing a flagged message shifts its successor into the same index, so the position is
        // incremented only when nothing was removed. Past the end it wraps to 0. If the list is
        // now empty, mensajeActual keeps the removed message and paint draws nothing. Errors are
        // swallowed.
        try {
            if (mensajeActual.paraBorrar)
                mensajes.remove(mensajeActual);
            else 
                posMensajeActual++;
            
            if (mensajes.size() > 0) {
                if (posMensajeActual >= mensajes.size()) posMensajeActual=0;
                mensajeActual = mensajes.get(posMensajeActual);
                
            }
        } catch (Exception e) {            
        }
    }

    /**
     * Starts at alto*proporcionFuenteBanner and lowers the size one point at a time until the
     * font's line height fits. Example: alto 50 and proportion 0.8 give a target of 40, so sizes
     * 40, 39, … are tried until getHeight() <= 40.
     */
    private void calcularFuente() {
        Graphics2D gr = (Graphics2D)getGraphics();
        
        float prop = conf.proporcionFuenteBanner;
        float altoDeseado = alto*prop;
        String nombreFuente = conf.fuenteBanner;
        //Se reduce el tamaño hasta que la altura de la fuente quepa
        float font_size=altoDeseado;
        Font font;
        FontMetrics fm;
        while (true) {
            font = new Font(nombreFuente,conf.estiloFuenteBanner,(int)font_size);
            fm = gr.getFontMetrics(font);
            if (fm.getHeight() <= altoDeseado)
                break;
            font_size--;
        }            
        
        fuenteBanner = font;
        
    }
    
    /**
     * Genera el bitmap con el mensaje
     * @param mt 
     */
    void generarBmp(MensajeTexto mt) {
        //¿Cuánto ocupa el texto en este dibujo?
        if (alto<=0) return;
        
        try {
            Graphics2D gr = (Graphics2D)getGraphics();
            //Calcular la fuente
            if (fuenteBanner==null) calcularFuente();
            gr.setFont(fuenteBanner);
            FontMetrics fm = gr.getFontMetrics();
            // The image width equals the rendered text width, so there is no padding between
            // messages.
            mt.anchoImagen = fm.stringWidth(mt.texto);

            if (alto<=0) return;
            mt.bmp = new BufferedImage(mt.anchoImagen,alto,BufferedImage.TYPE_INT_RGB);                
            Graphics2D g2 = (Graphics2D)mt.bmp.getGraphics();
            g2.setBackground(colorFondo);
            g2.clearRect(0, 0, mt.anchoImagen, alto);

            RenderingHints rhints = new RenderingHints(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            rhints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            rhints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.addRenderingHints( rhints);


            g2.setFont(fuenteBanner);
            g2.setColor(colorTexto);
            // Baseline = line height + half the leftover height - 1, e.g. alto 50 and line height
            // 40 give 40 + 5 - 1 = 44.
            g2.drawString(mt.texto,0, fm.getHeight()+(alto-fm.getHeight())/2-1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        
                
        
    }
    
    @Override
    public void paint(Graphics gr) {
        // Before layout gives the panel a height, nothing is painted.
        if (getHeight() <= 0) return;
        alto = getHeight();
        ancho = getWidth();
        
            gr.setColor(colorFondo);
            gr.fillRect(0, 0, ancho, alto);
            if (!mensajes.isEmpty() && mensajeActual != null) {
                // Builds an image that addText could not build earlier, for example before the
                // panel had graphics.
                if (mensajeActual.bmp == null) {
                    generarBmp(mensajeActual);
                }
                if (mensajeActual.bmp != null)
                    gr.drawImage(mensajeActual.bmp, posInicial, 0, null);
            }
    }
}
