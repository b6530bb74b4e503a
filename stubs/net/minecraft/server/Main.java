// Stand-in for Minecraft's dedicated server start: the dimension ids given as arguments are added as a datapack would,
// then console lines are read from standard input until "stop" or its end.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                String output = server.console(line);
                if (output != null) System.out.println(output);
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
        server.stop();
    }
}
