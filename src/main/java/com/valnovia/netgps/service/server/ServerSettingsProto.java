/*
 * Defines two protobuf lite messages for the saved server settings. ServerList holds repeated
 * Server entries in field 1, and Server holds one int32 port in field 1. Both keep an immutable
 * DEFAULT_INSTANCE built in a static block, use builders that copy on write before each change,
 * and answer runtime requests such as parse, merge and freeze through dynamicMethod. ServerManager
 * builds a ServerList from each TcpServer's Server message, saves its bytes, and later reads them
 * back with ServerList.parseFrom.
 */
package com.valnovia.netgps.service.server;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

public final class ServerSettingsProto
{
    public static final class ServerList extends GeneratedMessageLite<ServerList, ServerList.ServerListBuilder> implements ServerListOrBuilder
    {
        /**
         * Shared and frozen in the static block. newBuilder and parsing both start from it.
         */
        private static final ServerList DEFAULT_INSTANCE;
        /**
         * Created lazily by GET_PARSER using double-checked locking, which needs the field to be
         * volatile.
         */
        private static volatile Parser<ServerList> PARSER;
        /**
         * Starts as the shared empty list and must be made mutable before any element is added.
         */
        private Internal.ProtobufList<Server> servers;

        private ServerList()
        {
            servers = emptyProtobufList();
        }

        /**
         * Malformed bytes surface as InvalidProtocolBufferException, which restoreServers catches.
         */
        public static ServerList parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Rejects null with a NullPointerException. It is reached only through the builder, which
         * copies the instance first.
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
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Copies the list when it is frozen, as the shared empty list or a built message's list
         * is. Builder additions therefore never change a list another message already holds.
         */
        private void ensureServersMutable()
        {
            if (!servers.isModifiable())
            {
                servers = GeneratedMessageLite.mutableCopy(servers);
            }
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg)
        {
            switch (method)
            {
                default:
                    throw new UnsupportedOperationException();
                case GET_PARSER:
                    if (PARSER == null)
                    {
                        synchronized (ServerList.class)
                        {
                            if (PARSER == null)
                            {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                // Gives the runtime a fresh empty message to fill while parsing or building.
                case NEW_MUTABLE_INSTANCE:
                    return new ServerList();
                // Tag 10 is field 1 with wire type 2, since (1 << 3) | 2 = 10. Each one appends a
                // Server read with Server.parser(), and any other tag is skipped, so unknown
                // fields are tolerated.
                case MERGE_FROM_STREAM:
                {
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) firstArg;
                    com.google.protobuf.ExtensionRegistryLite registry = (com.google.protobuf.ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    // Reads tags until a 0 tag, or until input.skipField(tag) returns false.
                    while (!done)
                    {
                        try
                        {
                            int tag = input.readTag();
                            if (tag == 0)
                            {
                                done = true;
                                continue;
                            }
                            if (tag == 10)
                            {
                                if (!servers.isModifiable())
                                {
                                    servers = GeneratedMessageLite.mutableCopy(servers);
                                }
                                servers.add(input.readMessage(Server.parser(), registry));
                                continue;
                            }
                            if (!input.skipField(tag))
                            {
                                done = true;
                            }
                        }
                        catch (InvalidProtocolBufferException e)
                        {
                            // The partly read message is attached before wrapping. An IOException
                            // is first turned into an InvalidProtocolBufferException carrying the
                            // same message.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    return DEFAULT_INSTANCE;
                }
                case NEW_BUILDER:
                    return new ServerListBuilder();
                // Freezes the list so a built or parsed message cannot change. Later builder
                // writes copy it through ensureServersMutable.
                case MAKE_IMMUTABLE:
                    servers.makeImmutable();
                    return null;
                // There are no required fields, so this returns a non-null value and every message
                // counts as initialized.
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                // The runtime's visitor combines this list with the other message's list, and the
                // result is assigned back.
                case VISIT:
                {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                    ServerList other = (ServerList) secondArg;
                    servers = visitor.visitList(servers, other.servers);
                    return this;
                }
            }
        }

        /**
         * Writes each Server as field 1 in list order, so the order survives a save and restore.
         */
        @Override
        public final void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException
        {
            for (int i = 0; i < servers.size(); i++)
            {
                output.writeMessage(1, servers.get(i));
            }
        }

        /**
         * The size is computed once and cached, with -1 meaning not yet computed. This relies on
         * the message not changing after it is built.
         */
        @Override
        public final int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }
            size = 0;
            for (int i = 0; i < servers.size(); i++)
            {
                size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, servers.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Must run before newBuilder or parseFrom, since both start from DEFAULT_INSTANCE.
         */
        static
        {
            DEFAULT_INSTANCE = new ServerList();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static final class ServerListBuilder
                extends GeneratedMessageLite.Builder<ServerList, ServerList.ServerListBuilder> implements ServerListOrBuilder
        {
            private ServerListBuilder()
            {
                super(DEFAULT_INSTANCE);
            }

            /**
             * copyOnWrite gives the builder its own instance before the change, so messages built
             * earlier are unaffected.
             */
            public final ServerListBuilder addServer(ServerSettingsProto.Server server)
            {
                copyOnWrite();
                instance.addServer(server);
                return this;
            }
        }

        /**
         * Returns the internal list itself, not a copy, so callers must only read it.
         */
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
            extends MessageLiteOrBuilder
    {}

    public static final class Server extends GeneratedMessageLite<Server, Server.ServerBuilder> implements ServerOrBuilder
    {
        private static final Server DEFAULT_INSTANCE;
        /**
         * Built lazily by GET_PARSER, the same way as in ServerList.
         */
        private static volatile Parser<Server> PARSER;
        /**
         * Zero means unset and is never written.
         */
        private int port;

        private Server()
        {
        }

        /**
         * Private, so the port changes only through ServerBuilder.setPort, after copyOnWrite.
         */
        private void setPort(int port)
        {
            this.port = port;
        }

        public static ServerBuilder newBuilder()
        {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * ServerList's merge step uses this to read each nested entry.
         */
        public static Parser<Server> parser()
        {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg)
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
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
                    com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) firstArg;
                    com.google.protobuf.ExtensionRegistryLite registry = (com.google.protobuf.ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done)
                    {
                        try
                        {
                            int tag = input.readTag();
                            if (tag == 0)
                            {
                                done = true;
                                continue;
                            }
                            // Tag 8 is field 1 as a varint, since (1 << 3) | 0 = 8. If the tag
                            // repeats, each read overwrites, so the last port wins.
                            if (tag == 8)
                            {
                                port = input.readInt32();
                                continue;
                            }
                            if (!input.skipField(tag))
                            {
                                done = true;
                            }
                        }
                        catch (InvalidProtocolBufferException e)
                        {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        }
                        catch (IOException e)
                        {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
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
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                    Server other = (Server) secondArg;
                    // A port of 0 is treated as unset on both sides when the visitor merges or
                    // compares.
                    port = visitor.visitInt(port != 0, port, other.port != 0, other.port);
                    return this;
                }
            }
        }

        @Override
        public final void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException
        {
            // A zero port is omitted, so a Server on port 0 serialises to no bytes and reads back
            // as 0.
            if (port != 0)
            {
                output.writeInt32(1, port);
            }
        }

        @Override
        public final int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }
            size = 0;
            if (port != 0)
            {
                // For port 6000 this is one tag byte plus two varint bytes, since 6000 is below
                // 16384, giving 3.
                size = com.google.protobuf.CodedOutputStream.computeInt32Size(1, port);
            }
            memoizedSerializedSize = size;
            return size;
        }

        static
        {
            DEFAULT_INSTANCE = new Server();
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Returns 0 when no port was set or read.
         */
        public int getPort()
        {
            return port;
        }

        public static final class ServerBuilder
                extends GeneratedMessageLite.Builder<Server, Server.ServerBuilder> implements ServerOrBuilder
        {
            private ServerBuilder()
            {
                super(DEFAULT_INSTANCE);
            }

            public final ServerBuilder setPort(int port)
            {
                copyOnWrite();
                instance.setPort(port);
                return this;
            }
        }
    }

    public interface ServerOrBuilder
            extends MessageLiteOrBuilder
    {}
}
