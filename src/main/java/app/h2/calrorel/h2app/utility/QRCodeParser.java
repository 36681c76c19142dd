/*
 * Parses a QR code text into (id, type) pairs: segments split on ';', then each segment on ','.
 */
package app.h2.calrorel.h2app.utility;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class QRCodeParser {

    public static List<Pair<String, Integer>> parse(String qrCode) {
        List<Pair<String, Integer>> result = new ArrayList<>();
        if (qrCode == null)
            return result;
        String[] nodes = qrCode.trim().split(";");
        if (nodes.length == 0)
            return result;
        for (int i = 0; i < nodes.length; i++) {
            try {
                if (nodes[i] == null) {
                    continue;
                }
                // Two parts drop the "ID:" and "TYPE:" prefixes, e.g. "ID:abc,TYPE:3;xyz" gives
                // ("abc", 3) then ("xyz", 0); any other part count keeps the whole untrimmed
                // segment with type 0.
                String[] nodeInfo = nodes[i].trim().split(",");
                if (nodeInfo.length == 2) {
                    Pair<String, Integer> info = new Pair<>(nodeInfo[0].replace("ID:", "").trim(), Integer.parseInt(nodeInfo[1].replace("TYPE:", "").trim()));
                    result.add(info);
                } else {
                    result.add(new Pair(nodes[i], 0));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
