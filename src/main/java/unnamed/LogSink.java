package unnamed;

/** Where Logger writes its lines. */
public interface LogSink {
    void write(String line);
}
