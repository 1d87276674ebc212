// Stand-in for Minecraft's Language: the en_us texts of every assets/<namespace>/lang/en_us.json on the
// class path, merged.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static final Language INSTANCE = load();

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * Only en_us files are read, whatever language is picked, while the game's client lays the
     * selected language and resource packs over en_us.
     */
    private static Language load() {
        Map<String, String> texts = new HashMap<>();
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                Path assets = uri.getScheme().equals("jar") ? jar(uri).getPath("assets") : Path.of(uri);
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                    .forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new Language(texts);
    }

    private static java.nio.file.FileSystem jar(URI uri) throws IOException {
        try {
            return FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri);
        }
    }

    /** The text for a key, or the key itself where no language file has it. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    /** The text for a key with each %s filled by the next argument. */
    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        try {
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
