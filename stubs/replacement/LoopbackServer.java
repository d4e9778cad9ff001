package replacement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** What the replacement servers share: a server socket on the loopback address and a daemon thread accepting on it. */
public abstract class LoopbackServer implements Runnable {
    private final ServerSocket serverSocket;

    /** Binds the port; the server calls start() once its own fields are set. */
    protected LoopbackServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Starts the accepting thread, named after the server. */
    protected final void start() {
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                accepted(serverSocket.accept());
            } catch (IOException e) {
                // closed, or a client that went away: go on with the next one
            }
        }
    }

    /** Serves the connection on the accepting thread, then closes it. */
    void accepted(Socket socket) throws IOException {
        try (Socket closing = socket) {
            socket.setSoTimeout(10000);
            serve(socket);
        }
    }

    /** Reads one request from the connection and answers it. */
    abstract void serve(Socket socket) throws IOException;
}
