// Stand-in for the XIGNCODE anti-cheat SDK (com.wellbia.xigncode): the callback interface the
// game activity implements.
package com.wellbia.xigncode;

public class XigncodeClientSystem {
    public interface Callback {
        void OnHackDetected(int hackType, String message);

        int SendPacket(byte[] packet);

        void OnLog(String message);
    }
}
