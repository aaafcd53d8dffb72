/*
 * Turns an argument array into a name-to-value map, lowercasing names and stripping a leading / or
 * \; contiene and contieneNoNulo lowercase the query, but valor does not.
 */
package monitor.utiles;

import java.util.LinkedHashMap;

/**
 * Parametros pasados a la aplicacion-applet
 *
 *
 */
public class Parametros {

	LinkedHashMap<String, String> args = new LinkedHashMap<String, String>();

	public Parametros(String[] args) {
		for (int i = 0; i < args.length; i++) {
			Parametro p = new Parametro(args[i], i);
			// A repeated name overwrites the earlier value but keeps its first position.
			this.args.put(p.k, p.v);
		}
	}

	public boolean contiene(String par) {
		par = par.toLowerCase();
		return args.containsKey(par);
	}

	public boolean contieneNoNulo(String par) {
		par = par.toLowerCase();
		return args.containsKey(par) && args.get(par) != null;
	}

	public String valor(String k) {
		return args.get(k);
	}

	/**
	 * Parametro
	 *
	 */
	public class Parametro {

		public String k; // nombre en minusculas

		public String v = null; // null si no tiene valor

		public boolean barrado = false; // true si empieza por / o \

		public int pos;

		public Parametro(String s, int pos) {
			String[] pp = s.split("=");
			k = pp[0].toLowerCase();
			if (k.startsWith("/") || k.startsWith("\\")) {
				barrado = true;
				k = k.substring(1).trim();
			}
			// Only the text between the first and second '=' is kept: "a=b=c" gives "b".
			if (pp.length > 1)
				v = pp[1].trim();
			this.pos = pos;
		}
	}
}
