package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TunnelTrafficTest {
    @TempDir
    Path gameDir;

    @Test
    void countsCreateTunnelEntities() throws Exception {
        String world = """
                place 1 64 1 create:andesite_tunnel entity
                place 2 64 1 create:brass_tunnel entity
                place 3 64 1 create:brass_tunnel entity
                place 4 64 1 create:andesite_funnel entity
                place 5 64 1 create:brass_tunnel
                """;
        // 4352 is 17 layers by the 256 columns of the one chunk holding blocks, so the default
        // radius is at least 16. The funnel and the tunnel without an entity are not counted.
        assertEquals(List.of("[Create: Tunnel Traffic] Blocks inspected: 4352, matched: 3",
                        "• create:brass_tunnel: 2", "• create:andesite_tunnel: 1"),
                TestServer.run(gameDir, world, "tunneltraffic scan"));
    }
}
