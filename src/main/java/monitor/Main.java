/*
 * Starts the monitor application. It loads the shared configuration and exits with status 1 if
 * another instance is already active. It then either hands startup to a CargadorCliente, passing
 * itself as the ILanzable callback, or starts directly when given the "ejecutarSinDescargar"
 * argument. Both routes end in cargarAplicacion, which opens the Ventana on the last screen device
 * from a Timer thread 100 ms later.
 */
package monitor;

import cargador.CargadorCliente;
import cargador.ILanzable;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

import monitor.utiles.InstanciaUnica;
import monitor.utiles.Parametros;

public  class Main  implements ILanzable  {
	
	Ventana vnt;
	Timer iniciador;
	
    public Configuracion conf=Configuracion.instanciaUnica();
	public Parametros args;
	
	public Main() {
		// Loads the configuration before main reads usandoUDP, the server names and the ports from
		// it.
		conf.cargar();
	}
	
	public static GraphicsConfiguration dobleMonitor()
	{
		GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs=ge.getScreenDevices();
		// Takes the last entry of the device array, so with a single screen this is that screen.
		return gs[gs.length-1].getDefaultConfiguration();
	}
	
	
	public static void main(String[] args) {

		Main mf=new Main();

		mf.testYaIniciado();

		mf.args=new Parametros(args);
		if(!mf.args.contiene("desarrollo")) {
            // Any failure of this Windows service command is ignored; the "desarrollo" argument
            // skips it.
            try { Runtime.getRuntime().exec("net stop messenger"); } catch(Exception ex) {} 
		}


		if(!mf.args.contiene("ejecutarSinDescargar")) {
			cargador.Configuracion conf=new  cargador.Configuracion();
			conf.fichero="Monitor.jar";
			conf.tipoCliente="3";
			// UDP mode copies only the server name; otherwise the primary and secondary IPs and
			// the secondary port are copied. The port is copied in both cases.
			if(mf.conf.usandoUDP) {
				conf.nombreServidor=mf.conf.nombreServidor;
				conf.usandoUDP=true;
			} else {
				conf.ipServidor=mf.conf.ipServidor;
				conf.ipServidorSec=mf.conf.ipServidorSec;
				conf.ipPortSec=mf.conf.ipPortSec;			
			}
			
			conf.ipPort=mf.conf.ipPort;
			CargadorCliente cargador=new CargadorCliente(conf,mf);
			cargador.lanzar("");
			return;
		}
		 
		mf.cargarAplicacion();
		
	}
	
	void testYaIniciado() {
		InstanciaUnica iu=new InstanciaUnica("MonitorAteneo");
		if(iu.isAppActive()) {
			System.exit(1);
		}
	}
	
	void cargarAplicacion() {
		iniciador=new Timer();
		iniciador.schedule(new TimerTask() {
			@Override
			public void run() {
			iniciarVentana();
			}
		},100);
	}
	
	public static void reiniciarConScript(String msg) {
		try {
			File file=new File("arrancar.vbs");
			PrintStream salida=new PrintStream(new FileOutputStream(file,false));
			// A message of "ENCENDIDO_INMEDIATO" waits 3000 ms before relaunching; any other
			// message waits 300000 ms, i.e. five minutes.
			if(msg.equals("ENCENDIDO_INMEDIATO")) {
			salida.println("WScript.sleep 3000");
			}
			else {
			salida.println("WScript.sleep 300000");
			}
			
			salida.println("set shell = wscript.CreateObject(\"wscript.Shell\")");
			salida.println("Set fso = CreateObject(\"Scripting.FileSystemObject\")");
			salida.println("shell.Exec \""+Configuracion.ficheroEjecucion+"\"");
			salida.println("fso.DeleteFile \"arrancar.vbs\"");
			salida.close();
			// The script relaunches Configuracion.ficheroEjecucion and deletes itself. The JVM
			// exits with 0 once the script has started; on any failure the stack trace is printed
			// and the program keeps running.
			Runtime.getRuntime().exec("CSCRIPT arrancar.vbs");
			System.exit(0);
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	void iniciarVentana() {
		GraphicsConfiguration gc=dobleMonitor(); 
		vnt=new Ventana(gc);
		vnt.ajustar(gc);
		vnt.iniciar();
	}

	@Override
	public void lanzaCliente() {
		cargarAplicacion();
		
	}

}
