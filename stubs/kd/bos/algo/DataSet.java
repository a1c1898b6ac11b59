package kd.bos.algo;

/**
 * Stand-in of a query result: rows to iterate, closed after use.
 */
public interface DataSet extends AutoCloseable, Iterable<Row> {

    @Override
    void close();
}
