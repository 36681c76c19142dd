/*
 * Finds each listed gateway on the local network over UDP. For each id it sends the id to the
 * discovery address on port 30303 and records the source address of the first reply in
 * GatewayInfoStore. Ids are tried one after another, each with a fresh socket bound to local port
 * 8888. The finally block closes that socket, so the port is free again before the next id.
 */
package app.h2.calrorel.h2app.tasks;

import android.content.Context;
import android.preference.PreferenceManager;

import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.utility.Preferences;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

public class FindLocalGatewaysTask extends Thread {
    private DatagramSocket sendSocket;
    private String currentId;
    private List<String> gatewayIds;
    private Context context;

    public FindLocalGatewaysTask(Context context, List<String> gatewayIds, ITaskListener<String> listener) {
        this.gatewayIds = gatewayIds;
        this.context = context;
    }

    @Override
    public void run() {
        for (String id : gatewayIds) {
            currentId = id;
            try {
                sendSocket = new DatagramSocket(8888);
                sendSocket.setBroadcast(true);
                // receive waits at most 2000 ms. A gateway that stays silent causes a timeout
                // exception, which the catch skips so the next id is tried.
                sendSocket.setSoTimeout(2000);

                String sentence = currentId;
                byte[] sendData = sentence.getBytes();
                // The target address comes from preferences and falls back to the broadcast
                // address 255.255.255.255. The id is sent as bytes in the platform default
                // charset.
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(Preferences.DISCOVERY_ADDRESS, "255.255.255.255")), 30303);
                sendSocket.send(sendPacket);

                byte[] receiveData = new byte[1024];
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                sendSocket.receive(receivePacket);

                String address = receivePacket.getAddress().toString().replace("/", "");

                GatewayInfoStore.getInstance().updateIp(currentId, address);

                // This pause between ids happens only after a reply has arrived.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            } finally {
                try {
                    sendSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closing the socket from another thread makes a blocked receive throw. The loop catches that
     * and moves on to the next id, so the loop itself keeps going.
     */
    public void stopSocket() {
        try {
            sendSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
