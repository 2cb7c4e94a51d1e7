// Stand-in for the bikes' TCP lock server (the address BikeService is initialized with, and the one
// BikeModel.unlock dials through the ccbike.lockserver setting): a java.net.ServerSocket on
// 127.0.0.1. The app sends hex frames: 7e, the payload with 5e escaped as 5e5d and 7e as 5e7d, the
// CRC-16/CCITT of the escaped payload (low byte first), 7e. The payload is 01 01, the lock id (5
// bytes), 01, a command and 00, then for f1 (open) the rider's uuid, for f2 (a position) the order,
// ff ff, and longitude, latitude, speed and distance in ASCII separated by ff ff. The server answers
// in ResponseData's JSON: an open with action "ready" and the new order and its time, a position
// with action "position"; close(lockId) sends action "close" to the app that opened that lock.
package host;

import com.google.gson.Gson;
import com.welsatro.ccbike.utils.JUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LockServer {
    private final ServerSocket server;
    private final Map<String, OutputStream> apps = new ConcurrentHashMap<>();
    private final Map<String, List<String>> positions = new ConcurrentHashMap<>();
    private int seq;

    private LockServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
    }

    public static LockServer start() throws IOException {
        return new LockServer();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The positions received for an order, each "longitude,latitude,speed,distance". */
    public List<String> positions(String order) {
        List<String> list = positions.get(order);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** The rider locks the bike: the app that opened it hears action "close". */
    public void close(String lockId) throws IOException {
        OutputStream out = apps.remove(lockId);
        if (out == null) {
            throw new IllegalStateException("no app opened " + lockId);
        }
        reply(out, "close", true, "锁已关闭");
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void thread(Runnable run) {
        Thread thread = new Thread(run, "lock-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                data.write(chunk, 0, n);
                byte[] b = data.toByteArray();
                int used = frames(b, s.getOutputStream());
                data.reset();
                data.write(b, used, b.length - used);
                if (data.size() > 0) {
                    System.out.println("LockServer: no whole frame in " + hex(b, used, b.length));
                }
            }
        } catch (IOException e) {
            // the app hung up
        }
    }

    /** Handles each frame whose CRC checks out; bytes before it are dropped. Returns the bytes used. */
    private int frames(byte[] b, OutputStream out) throws IOException {
        int used = 0;
        for (int start = 0; start < b.length; start++) {
            if (b[start] != 0x7e) {
                continue;
            }
            for (int end = start + 3; end < b.length; end++) {
                int crc = (b[end - 2] & 0xFF) | (b[end - 1] & 0xFF) << 8;
                if (b[end] == 0x7e && JUtil.CRCccitt(Arrays.copyOfRange(b, start + 1, end - 2)) == crc) {
                    if (start > used) {
                        System.out.println("LockServer: dropped " + hex(b, used, start));
                    }
                    // unescaped byte by byte, as the lock server reads bytes
                    String payload = hex(b, start + 1, end - 2).replaceAll("\\G(?<head>(?:..)*?)5e7d", "${head}7e")
                            .replaceAll("\\G(?<head>(?:..)*?)5e5d", "${head}5e");
                    handle(JUtil.hexStringToBytes(payload), out);
                    used = end + 1;
                    start = end;
                    break;
                }
            }
        }
        return used;
    }

    private synchronized void handle(byte[] p, OutputStream out) throws IOException {
        if (p.length < 10) {
            System.out.println("LockServer: short payload " + hex(p, 0, p.length));
            return;
        }
        String lockId = hex(p, 2, 7);
        String rest = hex(p, 10, p.length);
        if (p[8] == (byte) 0xf1) {
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String order = time + String.format("%04d", ++seq);
            System.out.println("LockServer: open " + lockId + " for uuid " + rest + ", order " + order);
            apps.put(lockId, out);
            positions.put(order, Collections.synchronizedList(new ArrayList<String>()));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order", order);
            data.put("time", time);
            reply(out, "ready", true, "开锁成功", data);
        } else if (p[8] == (byte) 0xf2) {
            String[] field = rest.split("ffff");
            StringBuilder position = new StringBuilder();
            for (int i = 1; i < field.length; i++) {
                position.append(i > 1 ? "," : "").append(new String(JUtil.hexStringToBytes(field[i]), "US-ASCII"));
            }
            System.out.println("LockServer: position " + position + " of order " + field[0] + " (" + lockId + ")");
            List<String> list = positions.get(field[0]);
            if (list != null) {
                list.add(position.toString());
            }
            reply(out, "position", list != null, list != null ? "成功" : "订单不存在");
        }
    }

    private static void reply(OutputStream out, String action, boolean success, String message, Object... data)
            throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", success);
        json.put("message", message);
        json.put("params", Collections.singletonMap("action", action));
        json.put("data", data);
        synchronized (out) {
            out.write(new Gson().toJson(json).getBytes("UTF-8"));
            out.flush();
        }
    }

    private static String hex(byte[] b, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(String.format("%02x", b[i] & 0xFF));
        }
        return text.toString();
    }
}
