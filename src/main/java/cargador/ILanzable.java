package cargador;

public interface ILanzable  // Para invocar al cliente a lanzar desde el cargador
{
    void lanzaCliente();    // El cliente debe proporcionar un metodo para iniciar su ejecucion
}
