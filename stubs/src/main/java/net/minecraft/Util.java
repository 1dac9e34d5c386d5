package net.minecraft;

/**
 * Stand-in for Minecraft's Util: opening a link prints it, as there is no browser here.
 */
public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.CONSOLE;
    }

    public enum OS {
        CONSOLE;

        public void openUri(String uri) {
            System.out.println("Opening " + uri);
        }
    }
}
