/*
 * Protocol-buffer lite messages for a station status report. ZRTStationStatus holds a repeated
 * list of ZRTCameraStatus entries, and each entry has a UTF-8 serial string, a status int and a
 * batcap int. Each message keeps an immutable default instance, and its setters are private,
 * reached only through its Builder. Parsing, merging, building and parser creation all go through
 * dynamicMethod, which the GeneratedMessageLite runtime calls with an operation code. Fields equal
 * to their default, meaning an empty string or zero, are never written on the wire.
 */
package com.solvodor.zrt.p2p.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class Station {

    private Station() {
    }

    /**
     * No extensions are declared, so there is nothing to register.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Read-only view shared by the message and its Builder, so fields can be read from either.
     */
    public interface ZRTCameraStatusOrBuilder extends MessageLiteOrBuilder {
        String getSn();

        ByteString getSnBytes();

        int getStatus();

        int getBatcap();
    }

    public static final class ZRTCameraStatus extends GeneratedMessageLite<ZRTCameraStatus, ZRTCameraStatus.Builder> implements ZRTCameraStatusOrBuilder {
        /**
         * Shared empty message, made immutable in the static block. It is returned for
         * GET_DEFAULT_INSTANCE and is the starting point for newBuilder.
         */
        private static final ZRTCameraStatus DEFAULT_INSTANCE = new ZRTCameraStatus();
        /**
         * Created lazily in GET_PARSER; volatile so the double-checked lock publishes a fully
         * built parser.
         */
        private static volatile Parser<ZRTCameraStatus> PARSER;
        /**
         * The wire tag is the field number shifted left three bits plus the wire type, which gives
         * the 10, 16 and 24 matched in MERGE_FROM_STREAM.
         */
        public static final int SN_FIELD_NUMBER = 1;
        private String sn_;
        public static final int STATUS_FIELD_NUMBER = 2;
        private int status_;
        public static final int BATCAP_FIELD_NUMBER = 3;
        private int batcap_;

        private ZRTCameraStatus() {
            // sn_ starts as the empty string and never becomes null, because writeTo and
            // getSerializedSize call isEmpty on it.
            this.sn_ = "";
        }

        public String getSn() {
            return this.sn_;
        }

        public ByteString getSnBytes() {
            // Encodes a fresh UTF-8 ByteString on every call.
            return ByteString.copyFromUtf8(this.sn_);
        }

        private void setSn(String value) {
            // Rejects null so that sn_ stays usable for the isEmpty checks.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.sn_ = value;
            }
        }

        public int getStatus() {
            return this.status_;
        }

        private void setStatus(int value) {
            this.status_ = value;
        }

        public int getBatcap() {
            return this.batcap_;
        }

        private void setBatcap(int value) {
            this.batcap_ = value;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Empty and zero values count as unset and are skipped, so the default message writes
            // no bytes. getSerializedSize must test the same conditions, or the computed size and
            // the written bytes disagree.
            if (!this.sn_.isEmpty()) {
                output.writeString(1, this.getSn());
            }

            if (this.status_ != 0) {
                // int32 is written as a varint; a negative value is sign-extended and takes ten
                // bytes.
                output.writeInt32(2, this.status_);
            }

            if (this.batcap_ != 0) {
                output.writeInt32(3, this.batcap_);
            }

        }

        public int getSerializedSize() {
            // -1 means not yet computed; once set, the size is reused on later calls.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.sn_.isEmpty()) {
                    // For sn "A1", status 1 and batcap 0, the string costs 1 tag + 1 length + 2
                    // bytes = 4 and status costs 1 tag + 1 = 2. That totals 6 bytes: 0x0A 0x02 'A'
                    // '1' 0x10 0x01.
                    size += CodedOutputStream.computeStringSize(1, this.getSn());
                }

                if (this.status_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.status_);
                }

                if (this.batcap_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.batcap_);
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public static ZRTCameraStatus.Builder newBuilder() {
            // Each Builder setter calls copyOnWrite before changing anything, so a message already
            // returned from the Builder is not altered afterwards.
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Single entry point the runtime calls for each operation; what arg0 and arg1 hold depends
         * on the operation. Cases that break leave the switch and return DEFAULT_INSTANCE.
         */
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            GeneratedMessageLite.Visitor visitor;
            boolean done;
            ZRTCameraStatus other;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    // A fresh message with default values, used as a blank target for building and
                    // parsing.
                    return new ZRTCameraStatus();
                case IS_INITIALIZED:
                    // A non-null result reports the message as initialized; with no required
                    // fields there is nothing to check.
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    // Only string and int fields are present, so there is nothing to freeze.
                    return null;
                case NEW_BUILDER:
                    return new ZRTCameraStatus.Builder();
                case VISIT:
                    // Combines or compares this message with other one field at a time. The flags
                    // tell the visitor which side holds a non-default value, and empty or zero
                    // counts as absent.
                    visitor = (GeneratedMessageLite.Visitor) arg0;
                    other = (ZRTCameraStatus) arg1;
                    this.sn_ = visitor.visitString(!this.sn_.isEmpty(), this.sn_, !other.sn_.isEmpty(), other.sn_);
                    this.status_ = visitor.visitInt(this.status_ != 0, this.status_, other.status_ != 0, other.status_);
                    this.batcap_ = visitor.visitInt(this.batcap_ != 0, this.batcap_, other.batcap_ != 0, other.batcap_);
                    return this;
                case MERGE_FROM_STREAM:
                    // Reads tagged fields until tag 0 at end of input, or until skipField refuses
                    // an end-group tag. A field seen twice keeps its last value, and unknown
                    // fields are skipped without being stored.
                    CodedInputStream input = (CodedInputStream) arg0;
                    done = false;

                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    // Invalid UTF-8 makes this throw
                                    // InvalidProtocolBufferException.
                                    this.sn_ = input.readStringRequireUtf8();
                                    break;
                                case 16:
                                    this.status_ = input.readInt32();
                                    break;
                                case 24:
                                    this.batcap_ = input.readInt32();
                                    break;
                                default:
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave the loop as RuntimeExceptions carrying the partly
                            // filled message. Plain IOExceptions are first turned into
                            // InvalidProtocolBufferException.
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
                    // Leaves the switch so that DEFAULT_INSTANCE is returned.
                    break;
                case GET_PARSER:
                    // Double-checked locking: the unlocked read skips the lock once the parser
                    // exists, and the second check stops two threads from both creating one.
                    if (PARSER == null) {
                        synchronized (ZRTCameraStatus.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return PARSER;
            }

            return DEFAULT_INSTANCE;
        }

        public static ZRTCameraStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ZRTCameraStatus> parser() {
            // getParserForType goes through GET_PARSER, so every caller shares the single lazily
            // created parser.
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Makes the shared default immutable before any other code can reach it.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Every setter calls copyOnWrite first and then the message's private setter, which Java
         * lets this nested class call.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<ZRTCameraStatus, ZRTCameraStatus.Builder> implements ZRTCameraStatusOrBuilder {
            private Builder() {
                super(ZRTCameraStatus.DEFAULT_INSTANCE);
            }

            public String getSn() {
                // Reads go straight to the working instance without copying.
                return ((ZRTCameraStatus) this.instance).getSn();
            }

            public ByteString getSnBytes() {
                return ((ZRTCameraStatus) this.instance).getSnBytes();
            }

            public ZRTCameraStatus.Builder setSn(String value) {
                this.copyOnWrite();
                ((ZRTCameraStatus) this.instance).setSn(value);
                return this;
            }

            public int getStatus() {
                return ((ZRTCameraStatus) this.instance).getStatus();
            }

            public ZRTCameraStatus.Builder setStatus(int value) {
                this.copyOnWrite();
                ((ZRTCameraStatus) this.instance).setStatus(value);
                return this;
            }

            public int getBatcap() {
                return ((ZRTCameraStatus) this.instance).getBatcap();
            }

            public ZRTCameraStatus.Builder setBatcap(int value) {
                this.copyOnWrite();
                ((ZRTCameraStatus) this.instance).setBatcap(value);
                return this;
            }
        }
    }

    /**
     * Read access to the camera list, shared by ZRTStationStatus and its Builder.
     */
    public interface ZRTStationStatusOrBuilder extends MessageLiteOrBuilder {
        List<ZRTCameraStatus> getCamStatusList();

        ZRTCameraStatus getCamStatus(int index);

        int getCamStatusCount();
    }

    public static final class ZRTStationStatus extends GeneratedMessageLite<ZRTStationStatus, ZRTStationStatus.Builder> implements ZRTStationStatusOrBuilder {
        private static final ZRTStationStatus DEFAULT_INSTANCE = new ZRTStationStatus();
        private static volatile Parser<ZRTStationStatus> PARSER;
        public static final int CAM_STATUS_FIELD_NUMBER = 1;
        /**
         * Starts as the shared empty list, which cannot be modified; ensureCamStatusIsMutable
         * swaps in a modifiable copy before any add.
         */
        private Internal.ProtobufList<ZRTCameraStatus> camStatus_;

        private ZRTStationStatus() {
            this.camStatus_ = emptyProtobufList();
        }

        public List<ZRTCameraStatus> getCamStatusList() {
            // Returns the internal list itself. After makeImmutable the list rejects changes, and
            // the Builder's version wraps it as unmodifiable.
            return this.camStatus_;
        }

        public ZRTCameraStatus getCamStatus(int index) {
            // An index outside 0 to count-1 throws from the list's get.
            return this.camStatus_.get(index);
        }

        public int getCamStatusCount() {
            return this.camStatus_.size();
        }

        private void ensureCamStatusIsMutable() {
            // Copies only when needed, so repeated adds reuse one modifiable list.
            if (!this.camStatus_.isModifiable()) {
                this.camStatus_ = GeneratedMessageLite.mutableCopy(this.camStatus_);
            }
        }

        private void addCamStatus(ZRTCameraStatus value) {
            // Null entries are refused, so writeTo never meets a null camera.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureCamStatusIsMutable();
                this.camStatus_.add(value);
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Each camera is written as its own length-delimited field 1, in list order; an empty
            // list writes zero bytes.
            for (int i = 0; i < this.camStatus_.size(); ++i) {
                output.writeMessage(1, this.camStatus_.get(i));
            }

        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                for (int i = 0; i < this.camStatus_.size(); ++i) {
                    // Each entry costs a tag byte, a varint length and the camera's own size, so a
                    // 6-byte camera adds 8 bytes.
                    size += CodedOutputStream.computeMessageSize(1, this.camStatus_.get(i));
                }

                this.memoizedSerializedSize = size;
                return size;
            }
        }

        public static ZRTStationStatus parseFrom(byte[] data) throws InvalidProtocolBufferException {
            // Parses received bytes into a new instance through MERGE_FROM_STREAM and throws
            // InvalidProtocolBufferException on malformed input. Empty data gives a station with
            // no cameras.
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZRTStationStatus.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            GeneratedMessageLite.Visitor visitor;
            boolean done;
            ZRTStationStatus other;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new ZRTStationStatus();
                case IS_INITIALIZED:
                    return DEFAULT_INSTANCE;
                case MAKE_IMMUTABLE:
                    // Freezes the list so that parsed or built messages cannot be changed through
                    // getCamStatusList.
                    this.camStatus_.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new ZRTStationStatus.Builder();
                case VISIT:
                    visitor = (GeneratedMessageLite.Visitor) arg0;
                    other = (ZRTStationStatus) arg1;
                    // Lets the visitor combine or compare the two camera lists.
                    this.camStatus_ = visitor.visitList(this.camStatus_, other.camStatus_);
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
                                case 10:
                                    this.ensureCamStatusIsMutable();
                                    // Each tag-10 field appends one camera parsed with the shared
                                    // ZRTCameraStatus parser, so repeated entries pile up in order
                                    // instead of replacing each other.
                                    this.camStatus_.add(input.readMessage(ZRTCameraStatus.parser(), extensionRegistry));
                                    break;
                                default:
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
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
                    // Same double-checked lazy creation as the camera parser, locked on this
                    // class.
                    if (PARSER == null) {
                        synchronized (ZRTStationStatus.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return PARSER;
            }

            return DEFAULT_INSTANCE;
        }

        public static ZRTStationStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ZRTStationStatus> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static {
            // Freezes the default's empty list so it stays shared and unchanged.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<ZRTStationStatus, ZRTStationStatus.Builder> implements ZRTStationStatusOrBuilder {
            private Builder() {
                super(ZRTStationStatus.DEFAULT_INSTANCE);
            }

            public List<ZRTCameraStatus> getCamStatusList() {
                // Wrapped as unmodifiable so that cameras can only be added through addCamStatus,
                // which copies first.
                return Collections.unmodifiableList(((ZRTStationStatus) this.instance).getCamStatusList());
            }

            public ZRTCameraStatus getCamStatus(int index) {
                return ((ZRTStationStatus) this.instance).getCamStatus(index);
            }

            public int getCamStatusCount() {
                return ((ZRTStationStatus) this.instance).getCamStatusCount();
            }

            public ZRTStationStatus.Builder addCamStatus(ZRTCameraStatus value) {
                // copyOnWrite protects any message already built; the private add then rejects
                // null and makes the list modifiable.
                this.copyOnWrite();
                ((ZRTStationStatus) this.instance).addCamStatus(value);
                return this;
            }
        }
    }
}
