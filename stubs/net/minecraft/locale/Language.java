// Stand-in for Minecraft's Language: en_us texts read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();

    /** Namespace to its texts; a namespace without a language file has none. */
    private final Map<String, Map<String, String>> byNamespace = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * The text for a key, or the key itself where no language file has it. The game merges every
     * namespace's file; here the files are found through the namespaces a key names, such as
     * worldsure in item.worldsure.missing_item.
     */
    public String getOrDefault(String key) {
        for (String part : ("minecraft." + key).split("\\.")) {
            String text = texts(part).get(key);
            if (text != null) return text;
        }
        return key;
    }

    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        try {
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private Map<String, String> texts(String namespace) {
        return byNamespace.computeIfAbsent(namespace, ns -> {
            Map<String, String> texts = new ConcurrentHashMap<>();
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in != null) {
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return texts;
        });
    }
}
