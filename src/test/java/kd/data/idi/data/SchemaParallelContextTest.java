/*
 * Checks that a new SchemaParallelContext binds itself to the creating thread only, so another
 * thread sees null, and that remove and create clear it and bind it again.
 */
package kd.data.idi.data;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class SchemaParallelContextTest {

    @Test
    void newContextIsTheThreadsOwnUntilRemoved() throws Exception {
        SchemaParallelContext context = new SchemaParallelContext();
        assertSame(context, SchemaContext.get());
        assertNull(CompletableFuture.supplyAsync(SchemaContext::get).get());

        SchemaContext.remove();
        assertNull(SchemaContext.get());
        SchemaContext.create(context);
        assertSame(context, SchemaContext.get());
        // The final remove keeps the context from leaking into later tests on this thread.
        SchemaContext.remove();
    }
}
