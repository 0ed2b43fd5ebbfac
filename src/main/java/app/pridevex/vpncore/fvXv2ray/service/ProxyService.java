package app.pridevex.vpncore.fvXv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import app.pridevex.vpncore.fvXv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ChannelFactory;
import unnamed.ChannelHelper;
import unnamed.DrawableIds;
import androidx.core.app.NotificationCompat;
import unnamed.ProxyConnection;
import unnamed.StringDecoder;

public class ProxyService extends Service {

    public final String key = StringDecoder.decode("", "");
    public int port;
    public SocketListener listener;
    public static boolean running = false;

    public ProxyService() {

    }

    public final void startProxy() {
        listener = new SocketListener(port);
        listener.setDaemon(true);
        running = true;
        listener.start();
    }

    public final void stopProxy() {
        listener.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        new Thread(this::stopProxy).start();
        running = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) intent = new Intent(); // a restarted (sticky) service gets no intent: the default port
        port = intent.getIntExtra(StringDecoder.decode("", ""), 8080);
        Intent intent1 = new Intent(this, wifiTethering.class);
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent1, flag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.prepare();
            NotificationChannel channel = ChannelFactory.create(getPackageName(), StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager)getSystemService(StringDecoder.decode("", ""))).
                    createNotificationChannel(channel);
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, getPackageName())
                .setOngoing(true)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pi);

        startForeground(1, b.build());

        new Thread(this::startProxy).start();
        return super.onStartCommand(intent, flags, startId);
    }

    public class SocketListener extends Thread {
        public final int port;
        public volatile ServerSocket serverSocket;

        public SocketListener(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                ServerSocket listener = serverSocket = new ServerSocket(port);
                Socket superSocket;
                while (!Thread.interrupted()){
                    superSocket = listener.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    new ProxyConnection(superSocket).start();
                }
                listener.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (serverSocket == null) running = false; // the port is taken: nothing listens
            }

        }

        // accept() ignores interrupts: stopping also closes the socket, which ends accept() and frees the port
        @Override
        public void interrupt() {
            super.interrupt();
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
