package com.valnovia.netgps.service.server;

import com.b.c.k;
import com.b.c.l;
import com.b.c.m;
import com.b.c.q;
import com.b.c.s;

import java.io.IOException;
import java.util.List;

/**
 * Stored server list: a ServerList of repeated Server records, each of which holds only a port as
 * field 1.
 */
public final class ServerSettingsProto
{
    public static final class ServerList extends k<ServerList, ServerList.ServerListBuilder> implements ServerListOrBuilder
    {
        private static final ServerList DEFAULT_INSTANCE;
        private static volatile s<ServerList> PARSER;
        private l.b<Server> servers;

        private ServerList()
        {
            servers = j();
        }

        /**
         * Malformed bytes surface as m, which restoreServers catches.
         */
        public static ServerList parseFrom(byte[] data) throws m
        {
            return k.a(DEFAULT_INSTANCE, data);
        }

        /**
         * A null entry is rejected before the list is touched.
         */
        private void addServer(Server server)
        {
            if (server == null)
            {
                throw new NullPointerException();
            }
            ensureServersMutable();
            servers.add(server);
        }

        public static ServerListBuilder newBuilder()
        {
            return DEFAULT_INSTANCE.i();
        }

        private void ensureServersMutable()
        {
            if (!servers.a())
            {
                servers = k.a(servers);
            }
        }

        @Override
        protected final Object a(k.i method, Object firstArg, Object secondArg)
        {
            switch (method)
            {
                default:
                    throw new UnsupportedOperationException();
                case GET_PARSER:
                    // Double-checked locking on a volatile field, so the parser is built once and
                    // is visible to all threads.
                    if (PARSER == null)
                    {
                        synchronized (ServerList.class)
                        {
                            if (PARSER == null)
                            {
                                PARSER = new k.b<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case NEW_MUTABLE_INSTANCE:
                    return new ServerList();
                case MERGE_FROM_STREAM:
                {
                    com.b.c.f input = (com.b.c.f) firstArg;
                    com.b.c.i registry = (com.b.c.i) secondArg;
                    boolean done = false;
                    // Reads tags until a 0 tag, or until input.b(tag) returns false.
                    while (!done)
                    {
                        try
                        {
                            int tag = input.a();
                            if (tag == 0)
                            {
                                done = true;
                                continue;
                            }
                            // Tag 10 is field 1 with wire type 2 ((1 << 3) | 2), a
                            // length-delimited Server record. Records are appended in stream
                            // order, so every repeated entry is kept.
                            if (tag == 10)
                            {
                                if (!servers.a())
                                {
                                    servers = k.a(servers);
                                }
                                servers.add(input.a(Server.parser(), registry));
                                continue;
                            }
                            if (!input.b(tag))
                            {
                                done = true;
                            }
                        }
                        catch (m e)
                        {
                            throw new RuntimeException(e.a(this));
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(new m(e.getMessage()).a(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                }
                case NEW_BUILDER:
                    return new ServerListBuilder();
                case MAKE_IMMUTABLE:
                    servers.b();
                    return null;
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case VISIT:
                {
                    k.j visitor = (k.j) firstArg;
                    ServerList other = (ServerList) secondArg;
                    servers = visitor.a(servers, other.servers);
                    k.h mergeVisitor = k.h.a;
                    return this;
                }
            }
        }

        /**
         * Writes each server as field 1 in list order, which matches the tag 10 case read above.
         */
        @Override
        public final void a(com.b.c.g output) throws com.b.c.g.b
        {
            for (int i = 0; i < servers.size(); i++)
            {
                output.a(1, servers.get(i));
            }
        }

        @Override
        public final int l()
        {
            // -1 marks the size as not yet computed; after the first call the cached value is
            // returned.
            int size = c_3;
            if (size != -1)
            {
                return size;
            }
            size = 0;
            for (int i = 0; i < servers.size(); i++)
            {
                size += com.b.c.g.b(1, servers.get(i));
            }
            c_3 = size;
            return size;
        }

        /**
         * The default instance is built once when the class loads; newBuilder and parseFrom start
         * from it.
         */
        static
        {
            ServerList localServerList = new ServerList();
            DEFAULT_INSTANCE = localServerList;
            localServerList.g();
        }

        public static final class ServerListBuilder
                extends k.a<ServerList, ServerList.ServerListBuilder> implements ServerListOrBuilder
        {
            private ServerListBuilder()
            {
                super(DEFAULT_INSTANCE);
            }

            public final ServerListBuilder addServer(ServerSettingsProto.Server server)
            {
                b();
                ((ServerSettingsProto.ServerList) a_4).addServer(server);
                return this;
            }
        }

        public List<Server> getServersList()
        {
            return servers;
        }

        public int getServersCount()
        {
            return servers.size();
        }
    }

    public interface ServerListOrBuilder
            extends q
    {}

    public static final class Server extends k<Server, Server.ServerBuilder> implements ServerOrBuilder
    {
        private static final Server DEFAULT_INSTANCE;
        private static volatile s<Server> PARSER;
        private int port;

        private Server()
        {
        }

        private void setPort(int port)
        {
            this.port = port;
        }

        public static ServerBuilder newBuilder()
        {
            return DEFAULT_INSTANCE.i();
        }

        public static s<Server> parser()
        {
            return DEFAULT_INSTANCE.d();
        }

        @Override
        protected final Object a(k.i method, Object firstArg, Object secondArg)
        {
            switch (method)
            {
                default:
                    throw new UnsupportedOperationException();
                case GET_PARSER:
                    if (PARSER == null)
                    {
                        synchronized (Server.class)
                        {
                            if (PARSER == null)
                            {
                                PARSER = new k.b<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case NEW_MUTABLE_INSTANCE:
                    return new Server();
                case MERGE_FROM_STREAM:
                {
                    com.b.c.f input = (com.b.c.f) firstArg;
                    com.b.c.i registry = (com.b.c.i) secondArg;
                    boolean done = false;
                    while (!done)
                    {
                        try
                        {
                            int tag = input.a();
                            if (tag == 0)
                            {
                                done = true;
                                continue;
                            }
                            // Tag 8 is field 1 with wire type 0 ((1 << 3) | 0), the port as a
                            // varint. A later tag 8 overwrites an earlier one.
                            if (tag == 8)
                            {
                                port = input.c();
                                continue;
                            }
                            if (!input.b(tag))
                            {
                                done = true;
                            }
                        }
                        catch (m e)
                        {
                            throw new RuntimeException(e.a(this));
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(new m(e.getMessage()).a(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                }
                case NEW_BUILDER:
                    return new ServerBuilder();
                case MAKE_IMMUTABLE:
                    return null;
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case VISIT:
                {
                    k.j visitor = (k.j) firstArg;
                    Server other = (Server) secondArg;
                    // A port of 0 counts as unset on both sides, which matches the writer leaving
                    // 0 out.
                    port = visitor.a(port != 0, port, other.port != 0, other.port);
                    k.h mergeVisitor = k.h.a;
                    return this;
                }
            }
        }

        @Override
        public final void a(com.b.c.g output) throws com.b.c.g.b
        {
            // A zero port is not written at all, so it reads back as 0 with no field present.
            int i = port;
            if (i != 0)
            {
                output.a(1, i);
            }
        }

        @Override
        public final int l()
        {
            // Uses the same -1 cache as ServerList; a port of 0 adds no bytes.
            int size = c_3;
            if (size != -1)
            {
                return size;
            }
            size = 0;
            int i = port;
            if (i != 0)
            {
                size = 0 + com.b.c.g.b(1, i);
            }
            c_3 = size;
            return size;
        }

        static
        {
            Server localServer = new Server();
            DEFAULT_INSTANCE = localServer;
            localServer.g();
        }

        public int getPort()
        {
            return port;
        }

        public static final class ServerBuilder
                extends k.a<Server, Server.ServerBuilder> implements ServerOrBuilder
        {
            private ServerBuilder()
            {
                super(DEFAULT_INSTANCE);
            }

            public final ServerBuilder setPort(int port)
            {
                b();
                ((ServerSettingsProto.Server) a_4).setPort(port);
                return this;
            }
        }
    }

    public interface ServerOrBuilder
            extends q
    {}
}
