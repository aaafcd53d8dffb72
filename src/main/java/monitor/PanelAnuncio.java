/*
 * Shows a rotating advert image. At construction it collects the .jpg files of the resource
 * directory, sorted by path. Each preparaFondo call loads the next image and repaints, and paint
 * stretches the image over the whole panel.
 */
package monitor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import monitor.utiles.Global;

public final class PanelAnuncio extends JPanel {

BufferedImage fondo=null;
ArrayList<String> tablaFicherosImagen=new ArrayList<String>();

public PanelAnuncio() {
    initComponents();
    cargaTablaImagenes();
}

@Override
public void paint(Graphics g) {
	g.drawImage(fondo,0,0,getWidth(),getHeight(),0,0,fondo.getWidth(null),fondo.getHeight(null),null,null);
}

/**
 * Starts at -1 so the first preparaFondo shows index 0; after the last image it wraps back to 0.
 */
int p=-1;

public void preparaFondo() {
	p++;
	if(p>=tablaFicherosImagen.size()) p=0;
	try {
		fondo=ImageIO.read(new File(tablaFicherosImagen.get(p)));
		repaint();
	} catch(Exception exc) {
		// A failed read keeps the previous image on screen.
		Ventana.log.log(Level.WARNING,"Excepcion en PanelAnuncio.preparaFondo: {0}",exc.getMessage());
	}
}

void cargaTablaImagenes() {
	
	String s=Configuracion.instanciaUnica().rutaRecursos;
	// The value "recursos" means the Recursos folder under the working directory.
	if(s.equals("recursos"))  s=System.getProperty("user.dir")+"\\Recursos";
	File f=new File(s);
	// A missing directory leaves the list empty, and that is the only case in which hayImagenes
	// returns false. In every other case the fallback image below fills the list.
	if(!f.exists()) return;
	File[] files=f.listFiles();
	for(File file: files) {
		if(file.getName().toLowerCase().endsWith("jpg")) {
			try {
				tablaFicherosImagen.add(file.getAbsolutePath());
			} catch(Exception exc) {
				Ventana.log.log(Level.WARNING,"Excepcion en PanelAnuncio.cargaTablaImagenes: {0}",exc.getMessage());
				exc.printStackTrace();
			}
		}
	}
	Collections.sort(tablaFicherosImagen);
	
	if(tablaFicherosImagen.isEmpty()) {
		Global.extraerRecursoDelJar("Recursos/cartelCERO.jpg","Recursos/cartelCERO.jpg");
		File file=new File("Recursos/cartelCERO.jpg");
		tablaFicherosImagen.add(file.getAbsolutePath());
	}
}

public boolean hayImagenes() {
	return ! (tablaFicherosImagen.isEmpty());
}

@SuppressWarnings("unchecked")
private void initComponents() {

    setLayout(new java.awt.BorderLayout());

    addComponentListener(new java.awt.event.ComponentAdapter() {
        public void componentShown(java.awt.event.ComponentEvent evt) {
            formComponentShown(evt);
        }
    });

}

private void formComponentShown(java.awt.event.ComponentEvent evt) {
 repaint();
}




}
