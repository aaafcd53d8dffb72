/*
 * A modal dialog that retries the server connection for Comunicaciones.conectar. When it is shown,
 * a Swing Timer calls intentarConexion every segundosEspera seconds. Each call calls com.abrir,
 * alternating between the primary and secondary server, and disposes the dialog once com.conectado
 * is true. Cancel stops the timer and sets cancelado, which conectar reads after setVisible
 * returns.
 */
package monitor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import monitor.utiles.SmoothLabel;

/** Muestra el mensaje de estar intentando la reconexion y se cierra si ha sido reconectado */
public class FormReconectar extends JDialog {

    Ventana padre;
    Comunicaciones com;
    boolean cancelado = false;  // No intentar conectar si fue cancelado
    int puntos = 0;
    int segundosEspera = 2;
    Timer timer;
    boolean alternar = true;    // true: intentar con el servidor principal; se alterna con el secundario en cada intento
    /**
     * Crea una instancia de FormReconectar
     */
    public FormReconectar(Ventana padre, Comunicaciones com) {
        // The final true makes the dialog modal, so the caller's setVisible blocks until dispose.
        super(padre, Ventana.main.trad.valor("titulo_conexion"), true);
        this.padre = padre;
        this.com = com;
        initComponents();
    }
    
    /**
     * An IPv4 dotted address is shown whole; otherwise only the text before the first dot is
     * shown, e.g. "servidor.red" gives "servidor". The name is appended to the current label text,
     * so repeated calls add up.
     */
    void ponerRotulo(String host) {
    	String nombre = "";
    	if(Pattern.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}", host))
    		nombre = host;
    	else {
    		String[] ps = host.split("\\.", -1);
    		nombre = ps[0];
    	}
    	lbIntentando.setText(lbIntentando.getText() + nombre);
    }

	void iniciar() {
        // A javax.swing Timer fires on the event thread, so abrir runs there; the first attempt
        // comes after the 2000 ms delay and then repeats.
        timer = new Timer(segundosEspera * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                intentarConexion();
            }
        });

        // Overrides the size chosen by pack in initComponents.
        setSize(560, 250);
        setLocationRelativeTo(null);
        timer.start();
    }

    void intentarConexion() {
        if (cancelado)
            return;
        try {
        	// alternar flips after each attempt, so the attempts go primary, secondary, primary
        	// and so on.
        	if (!com.conectado()) {
                com.abrir(alternar);
                alternar = !alternar;
        	}
        	if (com.conectado()) {
                Ventana.log.log(Level.INFO, "Reconexión con {0}", com.servidor);
                // The timer is stopped before dispose so no later tick opens the socket again.
                timer.stop();
                dispose();
            }
        }
        catch (Exception exc) {
        	// The timer keeps running, so the next tick tries again.
        	Ventana.log.log(Level.WARNING, "Excepcion en FormReconectar.conectar : {0}", exc.getMessage());
        }
    }

    void pulsadoCancelar() {
        timer.stop();
        cancelado = true;
        dispose();
    }

    private void initComponents() {
        btCancelar = new JButton();
        lbIntentando = new SmoothLabel();

        // With no layout manager, the setBounds calls below place the components.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Retrying only starts once the dialog is on screen, through componentShown calling
        // iniciar.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        btCancelar.setFont(new Font("MS Sans Serif", 1, 14));
        btCancelar.setText("CANCELAR");
        btCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });

        getContentPane().add(btCancelar);
        btCancelar.setBounds(208, 148, 130, 48);

        lbIntentando.setFont(new Font("MS Sans Serif", 1, 26));
        lbIntentando.setHorizontalAlignment(SwingConstants.CENTER);
        lbIntentando.setText("Esperando conexión con el servidor");
        getContentPane().add(lbIntentando);
        lbIntentando.setBounds(28, 52, 505, 44);
        pack();
    }

    private void formComponentShown(ComponentEvent evt) {
        iniciar();
    }

    private void btCancelarActionPerformed(ActionEvent evt) {
        pulsadoCancelar();
    }

    private JButton btCancelar;
    private JLabel lbIntentando;
}
