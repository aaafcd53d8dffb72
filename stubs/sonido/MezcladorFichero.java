/*
 * Sustituto del dispositivo de sonido, para una maquina que no tiene ninguno
 * (AudioSystem.getMixerInfo() vacio). Se registra como MixerProvider en
 * META-INF/services/javax.sound.sampled.spi.MixerProvider y da un solo Mixer, cuyas lineas
 * aceptan cualquier formato PCM y anaden cada byte que se les escribe a salidaAudio.pcm, en la
 * carpeta de trabajo. No suena nada.
 */

import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class MezcladorFichero extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Salida a fichero", "monitor",
            "Escribe el sonido en salidaAudio.pcm", "1.0") { };
    static final Mezclador MEZCLADOR = new Mezclador();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(INFO))
            throw new IllegalArgumentException("Mezclador desconocido: " + info);
        return MEZCLADOR;
    }

    /** Lo comun a una linea: abrir, cerrar y sin controles ni oyentes */
    abstract static class LineaBase implements Line {
        boolean abierta;

        @Override public void open() throws LineUnavailableException { abierta = true; }
        @Override public void close() { abierta = false; }
        @Override public boolean isOpen() { return abierta; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type tipo) { return false; }
        @Override public Control getControl(Control.Type tipo) {
            throw new IllegalArgumentException("Sin controles");
        }
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE events are sent, unlike Java
         * Sound lines.
         */
        @Override public void addLineListener(LineListener oyente) { }
        @Override public void removeLineListener(LineListener oyente) { }
    }

    static class Mezclador extends LineaBase implements Mixer {

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

        /** Solo lineas de salida, en formatos PCM */
        @Override
        public boolean isLineSupported(Line.Info info) {
            if (!info.getLineClass().isAssignableFrom(LineaFichero.class))
                return false;
            if (info instanceof DataLine.Info)
                for (AudioFormat formato : ((DataLine.Info) info).getFormats())
                    if (!formato.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                            && !formato.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED))
                        return false;
            return true;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {new Line.Info(SourceDataLine.class)};
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? new Line.Info[] {info} : new Line.Info[0];
        }

        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("Linea no soportada: " + info);
            return new LineaFichero();
        }

        @Override public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lineas, boolean sincronizadas) {
            throw new IllegalArgumentException("Sin sincronizacion");
        }
        @Override public void unsynchronize(Line[] lineas) {
            throw new IllegalArgumentException("Sin sincronizacion");
        }
        @Override public boolean isSynchronizationSupported(Line[] lineas, boolean sincronizadas) {
            return false;
        }
    }

    /** Linea de salida que anade a salidaAudio.pcm todo lo que se le escribe */
    static class LineaFichero extends LineaBase implements SourceDataLine {
        static final int TAMANO_BUFER = 65536;
        AudioFormat formato = new AudioFormat(44100, 16, 2, true, false);
        FileOutputStream salida;
        boolean enMarcha;
        long escritos;

        @Override
        public void open() throws LineUnavailableException {
            open(formato);
        }

        @Override
        public void open(AudioFormat formato, int tamanoBufer) throws LineUnavailableException {
            // The buffer size is ignored, unlike a real line, which sizes its buffer from it;
            // getBufferSize stays at 65536.
            open(formato);
        }

        @Override
        public void open(AudioFormat formato) throws LineUnavailableException {
            try {
                salida = new FileOutputStream("salidaAudio.pcm", true);
            } catch (IOException exc) {
                throw new LineUnavailableException(exc.getMessage());
            }
            this.formato = formato;
            escritos = 0;
            abierta = true;
        }

        @Override
        public void close() {
            try {
                if (salida != null)
                    salida.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            abierta = false;
            enMarcha = false;
        }

        /**
         * Never blocks, unlike a real SourceDataLine, whose write waits while its buffer is full.
         */
        @Override
        public int write(byte[] datos, int desde, int cuantos) {
            try {
                salida.write(datos, desde, cuantos);
                escritos += cuantos;
                return cuantos;
            } catch (IOException exc) {
                throw new IllegalStateException(exc);
            }
        }

        @Override public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, formato); }
        /**
         * Returns at once because the bytes are already in the file, whereas a real line blocks
         * until its buffer has played out.
         */
        @Override public void drain() { }
        /**
         * Nothing is discarded, where a real line drops its unplayed buffered data.
         */
        @Override public void flush() { }
        @Override public void start() { enMarcha = true; }
        @Override public void stop() { enMarcha = false; }
        @Override public boolean isRunning() { return enMarcha; }
        @Override public boolean isActive() { return enMarcha; }
        @Override public AudioFormat getFormat() { return formato; }
        @Override public int getBufferSize() { return TAMANO_BUFER; }
        /**
         * Always reports the whole buffer as free.
         */
        @Override public int available() { return TAMANO_BUFER; }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        /**
         * Counts the bytes written since open, not frames actually played.
         */
        @Override public long getLongFramePosition() { return escritos / formato.getFrameSize(); }
        @Override public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1000000L / formato.getFrameRate());
        }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
