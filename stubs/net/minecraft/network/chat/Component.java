// Stand-in for Minecraft's Component: a piece of chat or screen text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translated into the game's language. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    /** Text from the language files, with each %s filled by the next argument. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Unlike Minecraft, component arguments lose their style here.
                shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            return net.minecraft.locale.Language.getInstance().format(key, shown);
        });
    }
}
