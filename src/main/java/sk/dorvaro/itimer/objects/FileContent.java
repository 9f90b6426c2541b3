package sk.dorvaro.itimer.objects;

/**
 * A file to import: its path and its extension with the leading dot (".itimer3").
 */
public class FileContent {
    private final String path;
    private final String extension;

    public FileContent(String path, String extension) {
        this.path = path;
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    public String getExtension() {
        return extension;
    }
}
