package example.jms;

import java.util.Map;
import java.util.function.Function;

/**
 * What the starter of a cluster member sees of it, through classes they share: the member's own
 * cache by name, and close() to stop the member.
 */
public interface MemberHandle
        extends AutoCloseable, Function<String, Map>
    {
    void close();
    }
