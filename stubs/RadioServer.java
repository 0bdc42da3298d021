/*
 * Stands in for the station's streaming and info server, which can't be had here:
 * java stubs/RadioServer.java [port], 8076 by default as in res/values/radio.xml.
 * /stream is an endless generated tone as WAV, /info the program of GRADE on air now (else the site), /foto a photo.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalTime;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class RadioServer {
    /** From hour, to hour, program, announcer. */
    static final Object[][] GRADE = {
        {6, 10, "Manhã 76", "Ana Souza"},
        {10, 14, "Sucessos do Meio-Dia", "Carlos Lima"},
        {18, 23, "Noite 76", "Beatriz Rocha"},
    };

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8076;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/info", troca -> responde(troca, info(porta).getBytes("UTF-8")));
        server.createContext("/foto", troca -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage imagem = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            imagem.getGraphics().fillRect(0, 0, 64, 64);
            ImageIO.write(imagem, "png", png);
            responde(troca, png.toByteArray());
        });
        server.createContext("/stream", RadioServer::stream);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static String info(int porta) {
        int hora = LocalTime.now().getHour();
        for (Object[] programa : GRADE) {
            if (hora >= (int) programa[0] && hora < (int) programa[1]) {
                return String.format("{\"display\":\"programacao\",\"nomePrograma\":\"%s\",\"nomeLocutor\":\"%s\","
                        + "\"fotoLocutor\":\"http://127.0.0.1:%d/foto\"}", programa[2], programa[3], porta);
            }
        }
        return "{\"display\":\"site\",\"nomeSite\":\"Rádio 76\",\"sloganSite\":\"A rádio que toca você\"}";
    }

    /** 16-bit mono PCM at 8 kHz whose sizes claim 4 GiB, so that the player never reaches the end. */
    static void stream(HttpExchange troca) throws IOException {
        ByteBuffer bloco = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
        bloco.put("RIFF".getBytes()).putInt(-1).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(-1);
        troca.sendResponseHeaders(200, 0);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bloco.array(), 0, 44);
            while (true) {
                bloco.clear();
                for (int i = 0; i < 8000; i++) {
                    bloco.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
                }
                saida.write(bloco.array());
            }
        } catch (IOException fechado) {
            // the player went away
        }
    }

    static void responde(HttpExchange troca, byte[] corpo) throws IOException {
        troca.sendResponseHeaders(200, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }
}
