/*
 * Defines two protocol-buffer lite messages: ZRTClientCMD holds an int index, a string argument
 * and an int argument, and ZRTServerRESP holds one int result. Fields are private and change only
 * through each message's nested Builder, which calls copyOnWrite and then a private setter.
 * writeTo and a memoized getSerializedSize serialize a message and skip any field that holds zero
 * or an empty string. The static parseFrom methods hand a shared default instance to
 * GeneratedMessageLite, which calls back into dynamicMethod to create instances, merge fields and
 * read tags. Each class keeps one immutable default instance and one lazily created parser.
 */
package com.solvodor.zrt.p2p.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class Command {

    /**
     * The private constructor keeps this class a holder only; every member is static or nested.
     */
    private Command() {
    }

    /**
     * Neither message declares extensions, so the registry is left unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * A read-only view that both the message and its Builder implement, so callers can read fields
     * from either one.
     */
    public interface ZRTClientCMDOrBuilder extends MessageLiteOrBuilder {
        int getIndex();

        String getArgStr();

        ByteString getArgStrBytes();

        int getArgInt32();
    }

    public static final class ZRTClientCMD extends GeneratedMessageLite<ZRTClientCMD, ZRTClientCMD.Builder> implements ZRTClientCMDOrBuilder {
        /**
         * Templates every parse and every new builder; the static block further down freezes it
         * after this initializer has run.
         */
        private static final ZRTClientCMD DEFAULT_INSTANCE = new ZRTClientCMD();
        /**
         * volatile so the double-checked creation under GET_PARSER publishes a fully built parser
         * to other threads.
         */
        private static volatile Parser<ZRTClientCMD> PARSER;
        /**
         * Field numbers go into wire tags as number << 3 | wire type, so 1, 2 and 3 become the
         * tags 8, 18 and 24 matched in the merge loop.
         */
        public static final int INDEX_FIELD_NUMBER = 1;
        private int index_;
        public static final int ARG_STR_FIELD_NUMBER = 2;
        /**
         * Never null: the constructor sets it to "" and both setters reject null, which writeTo
         * and getSerializedSize rely on when they call isEmpty.
         */
        private String argStr_;
        public static final int ARG_INT32_FIELD_NUMBER = 3;
        private int argInt32_;

        private ZRTClientCMD() {
            this.argStr_ = "";
        }

        public int getIndex() {
            return this.index_;
        }

        /**
         * Private, so only the Builder can change a field, and only after copyOnWrite.
         */
        private void setIndex(int value) {
            this.index_ = value;
        }

        private void clearIndex() {
            this.index_ = 0;
        }

        public String getArgStr() {
            return this.argStr_;
        }

        public ByteString getArgStrBytes() {
            // Encodes again on every call and returns a new ByteString; a string holding "é" gives
            // two bytes.
            return ByteString.copyFromUtf8(this.argStr_);
        }

        private void setArgStr(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.argStr_ = value;
            }
        }

        private void clearArgStr() {
            // The default instance holds "", so this resets the field to empty.
            this.argStr_ = getDefaultInstance().getArgStr();
        }

        private void setArgStrBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                // Invalid UTF-8 throws here before the assignment, so the field keeps its old
                // value.
                checkByteStringIsUtf8(value);
                this.argStr_ = value.toStringUtf8();
            }
        }

        public int getArgInt32() {
            return this.argInt32_;
        }

        private void setArgInt32(int value) {
            this.argInt32_ = value;
        }

        private void clearArgInt32() {
            this.argInt32_ = 0;
        }

        /**
         * Fields at their default are left out, so an all-default message writes zero bytes, and a
         * reader gets the same values back because absent fields read as 0 or "".
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.index_ != 0) {
                output.writeInt32(1, this.index_);
            }

            if (!this.argStr_.isEmpty()) {
                output.writeString(2, this.getArgStr());
            }

            if (this.argInt32_ != 0) {
                output.writeInt32(3, this.argInt32_);
            }

        }

        public int getSerializedSize() {
            // -1 means the size has not been computed yet; a stored size is returned without
            // checking the fields again, so it stays right only while they keep the values they
            // had when it was stored.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.index_ != 0) {
                    // Index 5 costs 2 bytes (one tag, one varint byte); index -1 costs 11, because
                    // a negative int32 is sign-extended to a 10-byte varint.
                    size += CodedOutputStream.computeInt32Size(1, this.index_);
                }

                if (!this.argStr_.isEmpty()) {
                    // Tag byte, length varint, then UTF-8 bytes: "abc" costs 1 + 1 + 3 = 5.
                    size += CodedOutputStream.computeStringSize(2, this.getArgStr());
                }

                if (this.argInt32_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.argInt32_);
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        /**
         * Each parseFrom overload fills a new instance based on DEFAULT_INSTANCE, so fields
         * missing from the input stay 0 or "".
         */
        public static ZRTClientCMD parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZRTClientCMD parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ZRTClientCMD parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZRTClientCMD parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ZRTClientCMD parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ZRTClientCMD parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix before the message, so several messages can follow each
         * other on one stream.
         */
        public static ZRTClientCMD parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ZRTClientCMD parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZRTClientCMD parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ZRTClientCMD parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZRTClientCMD.Builder newBuilder() {
            // The builder starts with all fields at their defaults.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ZRTClientCMD.Builder newBuilder(ZRTClientCMD prototype) {
            // mergeFrom copies only the prototype's nonzero and non-empty fields onto the default
            // values, which yields the same field values as the prototype.
            return ((ZRTClientCMD.Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        // Handles the generic operations GeneratedMessageLite delegates to generated messages.
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            // Locals are shared across the switch cases below.
            Object object;
            GeneratedMessageLite.Visitor visitor;
            boolean done;
            ZRTClientCMD other;
            GeneratedMessageLite.MergeFromVisitor unused;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new ZRTClientCMD();
                // A non-null answer means initialized; no field is required, so every instance
                // counts as initialized.
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                // Only ints and an immutable String are held, so there is nothing to freeze.
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new ZRTClientCMD.Builder();
                // For each field, the presence flags are "nonzero" or "non-empty", so under a
                // merge a zero or empty value in other leaves this field as it is, and a nonzero
                // one replaces it.
                case VISIT:
                    visitor = (GeneratedMessageLite.Visitor) arg0;
                    other = (ZRTClientCMD) arg1;
                    this.index_ = visitor.visitInt(this.index_ != 0, this.index_, other.index_ != 0, other.index_);
                    this.argStr_ = visitor.visitString(!this.argStr_.isEmpty(), this.argStr_, !other.argStr_.isEmpty(), other.argStr_);
                    this.argInt32_ = visitor.visitInt(this.argInt32_ != 0, this.argInt32_, other.argInt32_ != 0, other.argInt32_);
                    unused = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                    return this;
                // Reads tag and value pairs into this instance until the input ends.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    done = false;

                    while (!done) {
                        try {
                            // readTag returns 0 once the input is used up, which ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // 8 is field 1 as a varint; if the field appears twice, the later
                                // value overwrites the earlier one.
                                case 8:
                                    this.index_ = input.readInt32();
                                    break;
                                case 18:
                                    // The string must be valid UTF-8, or the parse fails with
                                    // InvalidProtocolBufferException.
                                    String value = input.readStringRequireUtf8();
                                    this.argStr_ = value;
                                    break;
                                case 24:
                                    this.argInt32_ = input.readInt32();
                                    break;
                                default:
                                    // Unknown tags are skipped and their data dropped; skipField
                                    // returns false on an end-group tag, which also stops the
                                    // loop.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // The partly filled message is attached to the exception, so fields
                            // read before the failure stay reachable.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O errors are wrapped the same way as a protocol error
                            // carrying the partial message.
                            throw new RuntimeException(
                                    (new InvalidProtocolBufferException(
                                            e.getMessage())).setUnfinishedMessage(
                                            this));
                        }
                    }
                    // The parsed data now lives in this; control falls through to the shared
                    // return of the default instance.
                    break;
                default:
                    // Any operation not listed here is rejected.
                    throw new UnsupportedOperationException();
                // Breaks out to the shared return below, which yields DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE:
                    break;
                case GET_PARSER:
                    // Double-checked locking: the first check avoids the lock once the parser
                    // exists, and the second stops two threads from each creating one.
                    if (PARSER == null) {
                        synchronized (ZRTClientCMD.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return PARSER;
            }

            object = DEFAULT_INSTANCE;
            return object;
        }

        public static ZRTClientCMD getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ZRTClientCMD> parser() {
            // getParserForType goes back through dynamicMethod with GET_PARSER, so this returns
            // the same lazily created PARSER.
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Runs after the field initializer above in textual order, so DEFAULT_INSTANCE already
            // exists when it is frozen.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Wraps an instance and forwards reads to it; each setter returns this, so calls can be
         * chained.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<ZRTClientCMD, ZRTClientCMD.Builder> implements ZRTClientCMDOrBuilder {
            private Builder() {
                super(ZRTClientCMD.DEFAULT_INSTANCE);
            }

            public int getIndex() {
                return ((ZRTClientCMD) this.instance).getIndex();
            }

            public ZRTClientCMD.Builder setIndex(int value) {
                // copyOnWrite runs before the private setter, so the change lands on the builder's
                // own instance and not on a message it was built from or has already returned.
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).setIndex(value);
                return this;
            }

            public ZRTClientCMD.Builder clearIndex() {
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).clearIndex();
                return this;
            }

            public String getArgStr() {
                return ((ZRTClientCMD) this.instance).getArgStr();
            }

            public ByteString getArgStrBytes() {
                return ((ZRTClientCMD) this.instance).getArgStrBytes();
            }

            public ZRTClientCMD.Builder setArgStr(String value) {
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).setArgStr(value);
                return this;
            }

            public ZRTClientCMD.Builder clearArgStr() {
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).clearArgStr();
                return this;
            }

            /**
             * Same UTF-8 check as the message method: invalid bytes throw and leave the builder's
             * value unchanged.
             */
            public ZRTClientCMD.Builder setArgStrBytes(ByteString value) {
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).setArgStrBytes(value);
                return this;
            }

            public int getArgInt32() {
                return ((ZRTClientCMD) this.instance).getArgInt32();
            }

            public ZRTClientCMD.Builder setArgInt32(int value) {
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).setArgInt32(value);
                return this;
            }

            public ZRTClientCMD.Builder clearArgInt32() {
                this.copyOnWrite();
                ((ZRTClientCMD) this.instance).clearArgInt32();
                return this;
            }
        }
    }

    /**
     * Read-only view shared by ZRTServerRESP and its Builder.
     */
    public interface ZRTServerRESPOrBuilder extends MessageLiteOrBuilder {
        int getRet();
    }

    /**
     * Same structure as ZRTClientCMD, reduced to the single int field ret.
     */
    public static final class ZRTServerRESP extends GeneratedMessageLite<ZRTServerRESP, ZRTServerRESP.Builder> implements ZRTServerRESPOrBuilder {
        private static final ZRTServerRESP DEFAULT_INSTANCE = new ZRTServerRESP();
        private static volatile Parser<ZRTServerRESP> PARSER;
        public static final int RET_FIELD_NUMBER = 1;
        /**
         * Zero is the default, so a ret of 0 is never written to the wire.
         */
        private int ret_;

        private ZRTServerRESP() {
        }

        public int getRet() {
            return this.ret_;
        }

        private void setRet(int value) {
            this.ret_ = value;
        }

        private void clearRet() {
            this.ret_ = 0;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // A message with ret 0 serializes to an empty byte array.
            if (this.ret_ != 0) {
                output.writeInt32(1, this.ret_);
            }

        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.ret_ != 0) {
                    // A ret of 200 costs 3 bytes: one tag byte plus two varint bytes, since 200 is
                    // above 127.
                    size += CodedOutputStream.computeInt32Size(1, this.ret_);
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public static ZRTServerRESP parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZRTServerRESP parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ZRTServerRESP parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZRTServerRESP parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ZRTServerRESP parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ZRTServerRESP parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZRTServerRESP parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ZRTServerRESP parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZRTServerRESP parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ZRTServerRESP parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZRTServerRESP.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ZRTServerRESP.Builder newBuilder(ZRTServerRESP prototype) {
            return ((ZRTServerRESP.Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        // Handles the generic operations GeneratedMessageLite delegates to generated messages.
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            Object object;
            GeneratedMessageLite.Visitor visitor;
            boolean done;
            ZRTServerRESP other;
            GeneratedMessageLite.MergeFromVisitor unused;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new ZRTServerRESP();
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new ZRTServerRESP.Builder();
                case VISIT:
                    visitor = (GeneratedMessageLite.Visitor) arg0;
                    other = (ZRTServerRESP) arg1;
                    // A merge takes other.ret_ only when it is nonzero; otherwise this value
                    // stays.
                    this.ret_ = visitor.visitInt(this.ret_ != 0, this.ret_, other.ret_ != 0, other.ret_);
                    unused = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    done = false;

                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // Tag 8 is field 1 as a varint; a repeated occurrence
                                    // overwrites the earlier value.
                                    this.ret_ = input.readInt32();
                                    break;
                                default:
                                    // Unknown fields are skipped, and an end-group tag stops the
                                    // loop.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Attaches the partly read message to the exception before rethrowing.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    (new InvalidProtocolBufferException(
                                            e.getMessage())).setUnfinishedMessage(
                                            this));
                        }
                    }
                    break;
                default:
                    throw new UnsupportedOperationException();
                case GET_DEFAULT_INSTANCE:
                    break;
                case GET_PARSER:
                    // Double-checked creation of the shared parser, as in ZRTClientCMD.
                    if (PARSER == null) {
                        synchronized (ZRTServerRESP.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return PARSER;
            }

            object = DEFAULT_INSTANCE;
            return object;
        }

        public static ZRTServerRESP getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ZRTServerRESP> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the default instance after its initializer has run.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<ZRTServerRESP, ZRTServerRESP.Builder> implements ZRTServerRESPOrBuilder {
            private Builder() {
                super(ZRTServerRESP.DEFAULT_INSTANCE);
            }

            public int getRet() {
                return ((ZRTServerRESP) this.instance).getRet();
            }

            /**
             * copyOnWrite first keeps the change on the builder's own instance.
             */
            public ZRTServerRESP.Builder setRet(int value) {
                this.copyOnWrite();
                ((ZRTServerRESP) this.instance).setRet(value);
                return this;
            }

            public ZRTServerRESP.Builder clearRet() {
                this.copyOnWrite();
                ((ZRTServerRESP) this.instance).clearRet();
                return this;
            }
        }
    }
}
