/*
 * Builds spoken announcements of a ticket, a desk number and a zone by concatenating pre-recorded
 * WAV clips and writing them to a SourceDataLine on the first audio mixer. At construction each
 * clip of the voz folder, and of voz2 when it exists, is decoded into a per-language table keyed
 * by upper-case file name. The public reproduce starts a thread that handles each language in
 * turn. For each one it opens a line, fills the zone, ticket and desk buffers with the lee
 * methods, plays them with the reproduce methods and closes the line.
 */
package monitor;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class ReproductorVoz {

boolean dosIdiomas=true;

Mixer mixer;
SourceDataLine line;

/**
 * Holds the ticket audio; nuevoBufer also uses it as scratch space while clips are loaded.
 */
byte[] buferTicket=new byte[500000];
int leidosTicket;

byte[] buferZona=new byte[500000];
int leidosZona;

byte silencio[]=new byte[200000];

public static String pathVoces="voz";
public static String pathVoces2="voz2";

DatosIdioma idioma;
DatosIdioma idioma1=new DatosIdioma(1);
DatosIdioma idioma2=new DatosIdioma(2);

public boolean reproduccionEnCurso=false;

/**
 * Milliseconds of crossfade between a tens clip and a units clip, indexed by the units digit minus
 * '1'.
 */
static final int correciones[]={20,10,10,10,10,20,20,20,20,0};

public ReproductorVoz() {
	String s=Configuracion.instanciaUnica().rutaRecursos;
	
	pathVoces=s+"\\"+pathVoces;
	pathVoces2=s+"\\"+pathVoces2;
	
	Mixer.Info[] info= AudioSystem.getMixerInfo();
	mixer=AudioSystem.getMixer(info[0]);
	
	File f=new File(pathVoces2);
	// The second language is enabled only when the voz2 folder exists.
	dosIdiomas=f.exists();
	
	cargaTablaSonidos(dosIdiomas);
	
	idioma=idioma1;
	// Each language's desk buffer gets the "MESA" clip once at its start; leeMesa appends the
	// number after largoPalabraMesa.
	idioma.largoPalabraMesa=leeWav("MESA",idioma.buferMesa,0);
	if(dosIdiomas) {
		idioma=idioma2;
		idioma.largoPalabraMesa=leeWav("MESA",idioma.buferMesa,0);
	}
}

private void leeTicket(String ticket) throws Exception {
		leidosTicket=0;
		if(ticket.length()==0) return;
    	String[] tp=ticket.split("-");
    	// A one-letter prefix uses the clip letter+"2", so "A-7" reads "A2". A two-character
    	// prefix reads the first letter, then the second as a digit clip or as letter+"2".
    	if(tp[0].length()==1) {
    		leidosTicket=leeWav(tp[0]+"2",buferTicket,leidosTicket);
    	} else {
    		leidosTicket=leeWav(tp[0].substring(0,1),buferTicket,leidosTicket);
    		String segundaLetra=tp[0].substring(1,2);
    		if(!Character.isDigit(segundaLetra.charAt(0))) {
    			segundaLetra=segundaLetra+"2";
    		}
    		leidosTicket+=leeWav(segundaLetra,buferTicket,leidosTicket);
    	}
    	if(leidosTicket==0) return;
    	int leidosNumero=leeNumero(tp[1],buferTicket,leidosTicket);
    	// A missing number clip discards the whole ticket so nothing partial is spoken.
    	if(leidosNumero==0) {
    		leidosTicket=0;
    		return;
    	}
    	leidosTicket+=leidosNumero;
}

private void leeMesa(String mesa) throws Exception {
	idioma.leidosMesa=0;
	if(mesa.length()==0) return;
	int leidosNumero=leeNumero(mesa,idioma.buferMesa,idioma.largoPalabraMesa);
	if(leidosNumero>0) idioma.leidosMesa=idioma.largoPalabraMesa+leidosNumero;
}

boolean idZonaNumerico(String id) {
	try {
		int v=Integer.parseInt(id);
		if(v<=-4 || v>999) return false;
	} catch (Exception e) {
		return false;
	}
	return true;
}

boolean idZonaTicket(String id) {
	Pattern regexp =
		     Pattern.compile("[A-Z]{1}-[0-9]{1,2}");
		   Matcher match = regexp.matcher(id);
	return match.matches();		   
}

private void leeZona(String zona) throws Exception {
	leidosZona=0;
	zona=zona.trim().toUpperCase();
	if(zona.length()==0) return;
	// The zone must be exactly two words, e.g. "SALA 12". The first word is a clip name; the
	// second is spoken as a number, as a ticket like "B-7", or as another clip.
	String[] pzona=zona.split("[ ]+");
	if(pzona.length != 2) return;
	leidosZona=leeWav(pzona[0],buferZona,leidosZona);
	if(leidosZona==0) return;
	
	if(idZonaNumerico(pzona[1])) {
		
		leidosZona+=leeNumero(pzona[1],buferZona,leidosZona);

	} else if(idZonaTicket(pzona[1])) {
		
		// This overwrites buferTicket, which is why reproduce calls leeZona before leeTicket for
		// the real ticket.
		leeTicket(pzona[1]);
		if(leidosTicket>0) {
			System.arraycopy(buferTicket,0,buferZona,leidosZona,leidosTicket);
			leidosZona+=leidosTicket;
		} else leidosZona=0;
		
	} else {
	
		int leidosId=leeWav(pzona[1],buferZona,leidosZona);
		if(leidosId==0) leidosZona=0;
		else leidosZona+=leidosId;	
	}
}

private void reproduceTicket() throws Exception {		
		if(leidosTicket>0) {
			line.write(buferTicket,0,leidosTicket);
		}	
}

private void reproduceMesa() throws Exception {		
			if(idioma.leidosMesa>0) {
				line.write(idioma.buferMesa,0,idioma.leidosMesa);
			}	
}

private void reproduceZona() throws Exception {
	if(leidosZona>0) {
		line.write(buferZona,0,leidosZona);
	}
}

private void reproduceSilencio(int miliSecs) throws Exception {
	
	// frameRate is in frames per millisecond and two bytes are written per frame; at 8000 Hz, 250
	// ms gives 2000 frames, i.e. 4000 bytes.
	int duracion=(int) (miliSecs*idioma.frameRate);
	line.write(silencio,0,duracion*2);
	
}

private int factorCorreccion(char c) {
	return correciones[c-'1'];
}

private int leeNumero(String n,byte[] bufer,int pos) {
	int leidos=0;
	// Negative numbers use a clip named by the whole string.
	if(n.charAt(0)=='-') return leeWav(n,bufer,pos);
	if(n.length()>2) {
		if(n.charAt(0)!='0') {
			// Round hundreds such as "300" have their own clip; otherwise "345" reads "300Y" and
			// continues with "45".
			if(n.charAt(1)=='0' && n.charAt(2)=='0') {
				return leeWav(n,bufer,pos);
			}
			leidos=leeWav(n.substring(0,1)+"00Y",bufer,pos);
			if(leidos==0) return 0;
			pos+=leidos;
		}
		n=n.substring(1);
	}
	if(n.length()>1) {
		if(n.charAt(0)=='0') n=n.substring(1);
	}
	
	if(n.length()>1) {
		// Teens and round tens have whole clips. Other pairs crossfade the tens clip into the
		// units clip, e.g. "45" joins "40Y" and "5" over 10 ms.
		if(n.charAt(0)=='1' || n.charAt(1)=='0') {
			leidos+=leeWav(n,bufer,pos);
		} else {
			leidos+=lee2Wav(n.substring(0,1)+"0Y",factorCorreccion(n.charAt(1)),n.substring(1),bufer,pos);
		}
	} else {
		leidos+=leeWav(n,bufer,pos);
	}
	return leidos;
}

private void preparaLinea() throws Exception {
    try {
    	
    	// The line uses the current language's format, so it is reopened for each language. A
    	// failure is rethrown so the playback thread closes the line and clears
    	// reproduccionEnCurso.
    	line=(SourceDataLine)mixer.getLine(new DataLine.Info(SourceDataLine.class,idioma.aff));
    	line.open(idioma.aff);
    	line.start();
    } catch(Exception exc) {
        exc.printStackTrace();
        throw exc;
    }
}

private void cierraLinea() {
    try {
    	// drain blocks until the queued audio has played, so the next language does not cut this
    	// one off.
    	line.drain();
    	line.close();
    } catch(Exception exc) {
        exc.printStackTrace();
    }
}

private int leeWav(String nombreFichero,byte[] bufer,int pos) {
	int leidos=0;
	try {
		nombreFichero=nombreFichero.toUpperCase();
		// An absent name gives null and the exception is swallowed, so a return of 0 tells callers
		// the clip is missing.
		byte[] sonido=idioma.tabla.get(nombreFichero);
        
        leidos=sonido.length;
		System.arraycopy(sonido,0,bufer,pos,leidos);
	} catch(Exception e) {
		
	}
	return leidos;
}

private int leeSilencio(int tama,byte[] bufer,int pos) {
	int leidos=0;
	try {
		
		byte[] sonido=new byte[tama];
		leidos=sonido.length;
		System.arraycopy(sonido,0,bufer,pos,leidos);
	} catch(Exception e) {
		
	}
	return leidos;	
}

// Joins two clips, fading out the end of the first and overlapping it with the start of the second
private int lee2Wav(String fichero1,int miliSegsFinal,String fichero2,byte[] bufer,int pos) {
		byte[] sonido;
		try {
			sonido=idioma.tabla.get(fichero1);
			// Drops the last miliSegsFinal ms of the first clip. At 8000 Hz and 10 ms that is 160
			// bytes, and the 80 samples before the cut are then faded out linearly.
			int bytesNecesarios=sonido.length-((int)(miliSegsFinal*idioma.frameRate))*2;
			System.arraycopy(sonido,0,bufer,pos,bytesNecesarios);
			int leidos=bytesNecesarios;
			
			ByteBuffer bb=ByteBuffer.wrap(bufer,pos,leidos);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			pos+=leidos;
			
			bb.position(pos-miliSegsFinal*2*((int)idioma.frameRate));
			ShortBuffer sb=bb.asShortBuffer();
			int cuantos=sb.capacity();
			for(int i=0;i<cuantos;i++) {
				short s=sb.get(i);
				float f=1-((float)i)/cuantos;
				if(f<0) f=0;
				f*=s;
				sb.put(i,(short)f);
			}
			
			sonido=idioma.tabla.get(fichero2);
			int leidos2=sonido.length;		
			System.arraycopy(sonido,0,bufer,pos,leidos2);
			bb=ByteBuffer.wrap(bufer,pos-cuantos*2,cuantos*4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			sb=bb.asShortBuffer();
			// Fades the start of the second clip in over the same 80 samples and adds the faded
			// tail. The second clip is then shifted back over the tail so the two overlap.
			for(int i=cuantos;i<cuantos*2;i++) {
				short s=sb.get(i);
				float f=((float)(i-cuantos))/cuantos;
				if(f<0) f=0;
				f*=s;
				sb.put(i,(short)(f+sb.get(i-cuantos)));
			}
			System.arraycopy(bufer,pos,bufer,pos-cuantos*2,leidos2);
			return leidos+leidos2-cuantos*2;
				 	
			
		} catch(Exception exc) {
			System.out.println("Error al leer ficheros de Audio...");
			return 0;
		}
		
	
}

String nombreSinExtension(File f) {
	String s=f.getName();
	return s.substring(0,s.length()-4).toUpperCase();
}

void cargaTablaSonidos(boolean dosIdiomas) {
	idioma1.tabla=new HashMap<String,byte[]>();
	cargaTablaSonido(pathVoces,idioma1);
	if(dosIdiomas) {
		idioma2.tabla=new HashMap<String,byte[]>();
		cargaTablaSonido(pathVoces2,idioma2);
	}	
}

void cargaTablaSonido(String pathVoces,DatosIdioma idioma) {
	File dir=new File(pathVoces);
	File[] files=dir.listFiles(new FileFilter() {
		@Override
		public boolean accept(File pathName) {
			return pathName.isFile() && pathName.getName().toLowerCase().endsWith("wav");
		}
	});
	for(File file : files) {
		try {
			String nombre=nombreSinExtension(file);
			idioma.tabla.put(nombre,nuevoBufer(file));
		} catch(Exception e) {
			
		}
	}
	try {
		// The format and frame rate of the first file are used for every clip of that language.
		AudioInputStream ais=AudioSystem.getAudioInputStream(files[0]);
		idioma.aff=ais.getFormat();
		ais.close();
		idioma.frameRate=idioma.aff.getFrameRate()/1000;
	} catch(Exception exc) {
		exc.printStackTrace();
	} 
}

byte[] nuevoBufer(File f) {
	try {
		AudioInputStream ais=AudioSystem.getAudioInputStream(f);
		// One read copies at most 500000 bytes. On failure null is stored in the table, and leeWav
		// then treats that clip as missing.
		int leidos=ais.read(buferTicket);
		ais.close();
		byte[] nuevo= new byte[leidos];
		System.arraycopy(buferTicket,0,nuevo,0,leidos);
		return nuevo;
	} catch(Exception exc) {
		exc.printStackTrace();
		return null;
	}
}

public void reproduce(final String ticket,final String numMesa,final String zona) throws Exception {
	Runnable task=new Runnable() {
		public void run() {
			try {
			reproduccionEnCurso=true;
			// With two languages each plays once; with one language it plays twice.
			if(dosIdiomas) {
				reproduce(ticket,numMesa,zona,1,idioma1);
				reproduce(ticket,numMesa,zona,1,idioma2);
			} else reproduce(ticket,numMesa,zona,2,idioma1);
			reproduccionEnCurso=false;
			} catch(Exception e) {
				e.printStackTrace();
				cierraLinea();
				reproduccionEnCurso=false;
			}
		}
	};
	Thread thread=new Thread(task);
	thread.start();
}

void reproduce(String ticket,String numMesa,String zona,int repeticiones,DatosIdioma idiomaActual) throws Exception {
		
		
		ticket=ticket.toUpperCase();
		idioma=idiomaActual;
		preparaLinea();
		leeZona(zona);
    	leeTicket(ticket);
    	leeMesa(numMesa);
    	
    	int pausaEntreIdiomas;
    	// Only the first of two languages ends with the configured pause; every other case pads
    	// with the short silence below.
    	if(repeticiones==1 && idioma.numIdioma==1) {
    		pausaEntreIdiomas=Configuracion.instanciaUnica().pausaEntreIdiomas;
    	} else pausaEntreIdiomas=0;
    	
    	while(repeticiones-->0) {
    		reproduceTicket();
    		reproduceMesa();
    		reproduceZona();
    		if(pausaEntreIdiomas>0) {
    			reproduceSilencio(pausaEntreIdiomas);
    		} else reproduceSilencio(repeticiones>1?500:250);
    	}
    	cierraLinea();
	}

/**
 * Per-language state: the clip table, the audio format, the frames per millisecond, and the desk
 * buffer with its leading "MESA" word.
 */
class DatosIdioma {
	
	DatosIdioma(int n) {
		numIdioma=n;
		}
		
	byte[] buferMesa=new byte[400000];
	int leidosMesa;
	HashMap<String,byte[]> tabla;
	AudioFormat aff;
	float frameRate;	
	int largoPalabraMesa=0;
	int numIdioma;
}
	
}
