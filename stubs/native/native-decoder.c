// also: avutil avcodec avformat swscale avutil-neon avcodec-neon avformat-neon swscale-neon native-decoder-neon
// Stand-in for the FFmpeg-based decoder libraries behind com.solvodor.player.codec.NativeCodec: decodes H.264 Annex B (baseline, CAVLC) pictures of I_PCM macroblocks into I420 pictures; macroblocks it cannot read keep the previous picture (mid-grey at first).
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    const uint8_t *data;
    int pos;
    int end;
    int error;
} bits_t;

typedef struct {
    int width;
    int height;
    int buf_num;
    int auto_remove;
    uint8_t *pic;
    uint8_t **queue;
    int head;
    int count;
    int have_sps;
    int have_pps;
    int log2_max_frame_num;
    int poc_type;
    int log2_max_poc_lsb;
    int delta_pic_order_always_zero;
    int cabac;
    int pic_order_present;
    int weighted_pred;
    int deblocking_ctrl;
    int redundant_pic_cnt;
} decoder_t;

static unsigned u(bits_t *b, int n) {
    unsigned v = 0;
    while (n-- > 0) {
        if (b->pos >= b->end) {
            b->error = 1;
            return 0;
        }
        v = v << 1 | (b->data[b->pos >> 3] >> (7 - (b->pos & 7)) & 1);
        b->pos++;
    }
    return v;
}

static unsigned ue(bits_t *b) {
    int zeros = 0;
    while (!b->error && u(b, 1) == 0) {
        if (++zeros > 31) {
            b->error = 1;
            return 0;
        }
    }
    return b->error ? 0 : (1u << zeros) - 1 + u(b, zeros);
}

static int se(bits_t *b) {
    unsigned v = ue(b);
    return v & 1 ? (int) ((v + 1) / 2) : -(int) (v / 2);
}

static int pic_size(decoder_t *d) {
    return d->width * d->height * 3 / 2;
}

static void set_size(decoder_t *d, int width, int height) {
    int i;
    if (d->pic != NULL && width == d->width && height == d->height) {
        return;
    }
    free(d->pic);
    for (i = 0; i < d->buf_num; i++) {
        free(d->queue[i]);
    }
    d->width = width;
    d->height = height;
    d->pic = malloc(pic_size(d));
    memset(d->pic, 128, pic_size(d));
    for (i = 0; i < d->buf_num; i++) {
        d->queue[i] = malloc(pic_size(d));
    }
    d->head = 0;
    d->count = 0;
}

static int parse_sps(decoder_t *d, bits_t *b) {
    int profile = u(b, 8), i, mbs_w, map_h;
    u(b, 16);
    ue(b);
    if (profile >= 100) {
        return -1;
    }
    d->log2_max_frame_num = ue(b) + 4;
    d->poc_type = ue(b);
    if (d->poc_type == 0) {
        d->log2_max_poc_lsb = ue(b) + 4;
    } else if (d->poc_type == 1) {
        int cycle;
        d->delta_pic_order_always_zero = u(b, 1);
        se(b);
        se(b);
        cycle = ue(b);
        for (i = 0; i < cycle && !b->error; i++) {
            se(b);
        }
    }
    ue(b);
    u(b, 1);
    mbs_w = ue(b) + 1;
    map_h = ue(b) + 1;
    if (b->error || u(b, 1) != 1 || mbs_w > 512 || map_h > 512) {
        return -1;
    }
    set_size(d, mbs_w * 16, map_h * 16);
    d->have_sps = 1;
    return 0;
}

static int parse_pps(decoder_t *d, bits_t *b) {
    ue(b);
    ue(b);
    d->cabac = u(b, 1);
    d->pic_order_present = u(b, 1);
    if (ue(b) != 0) {
        return -1;
    }
    ue(b);
    ue(b);
    d->weighted_pred = u(b, 1);
    u(b, 2);
    se(b);
    se(b);
    se(b);
    d->deblocking_ctrl = u(b, 1);
    u(b, 1);
    d->redundant_pic_cnt = u(b, 1);
    if (b->error) {
        return -1;
    }
    d->have_pps = 1;
    return 0;
}

static int decode_slice(decoder_t *d, bits_t *b, int nal_type, int nal_ref_idc) {
    unsigned first_mb, mb, total, op;
    int type, row, mbs_w = d->width / 16;
    if (!d->have_sps || !d->have_pps) {
        return -1;
    }
    first_mb = ue(b);
    type = ue(b) % 5;
    ue(b);
    u(b, d->log2_max_frame_num);
    if (nal_type == 5) {
        ue(b);
    }
    if (d->poc_type == 0) {
        u(b, d->log2_max_poc_lsb);
        if (d->pic_order_present) {
            se(b);
        }
    } else if (d->poc_type == 1 && !d->delta_pic_order_always_zero) {
        se(b);
        if (d->pic_order_present) {
            se(b);
        }
    }
    if (d->redundant_pic_cnt) {
        ue(b);
    }
    if (type == 0) {
        if (u(b, 1)) {
            ue(b);
        }
        if (u(b, 1)) {
            do {
                op = ue(b);
                if (op != 3) {
                    ue(b);
                }
            } while (op != 3 && !b->error);
        }
    }
    if ((type != 0 && type != 2) || (type == 0 && d->weighted_pred)) {
        return 0;
    }
    if (nal_ref_idc) {
        if (nal_type == 5) {
            u(b, 2);
        } else if (u(b, 1)) {
            do {
                op = ue(b);
                if (op == 1 || op == 2 || op == 3 || op == 4 || op == 6) {
                    ue(b);
                }
                if (op == 3) {
                    ue(b);
                }
            } while (op != 0 && !b->error);
        }
    }
    if (d->cabac) {
        return 0;
    }
    se(b);
    if (d->deblocking_ctrl && ue(b) != 1) {
        se(b);
        se(b);
    }
    total = mbs_w * (d->height / 16);
    for (mb = first_mb; !b->error && mb < total && b->pos < b->end; mb++) {
        unsigned mb_type;
        uint8_t *y, *cb, *cr;
        const uint8_t *src;
        if (type == 0) {
            mb += ue(b);
            if (mb >= total || b->pos >= b->end) {
                break;
            }
        }
        mb_type = ue(b);
        if (type == 0) {
            if (mb_type < 5) {
                break;
            }
            mb_type -= 5;
        }
        b->pos = (b->pos + 7) & ~7;
        if (b->error || mb_type != 25 || b->pos + 384 * 8 > b->end) {
            break;
        }
        src = b->data + b->pos / 8;
        y = d->pic + (mb / mbs_w) * 16 * d->width + (mb % mbs_w) * 16;
        cb = d->pic + d->width * d->height + (mb / mbs_w) * 8 * (d->width / 2) + (mb % mbs_w) * 8;
        cr = cb + d->width * d->height / 4;
        for (row = 0; row < 16; row++) {
            memcpy(y + row * d->width, src + row * 16, 16);
        }
        for (row = 0; row < 8; row++) {
            memcpy(cb + row * (d->width / 2), src + 256 + row * 8, 8);
            memcpy(cr + row * (d->width / 2), src + 320 + row * 8, 8);
        }
        b->pos += 384 * 8;
    }
    return 0;
}

static int start_code(const uint8_t *p, int from, int len) {
    int i;
    for (i = from; i + 2 < len; i++) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
            return i;
        }
    }
    return len;
}

static int decode(decoder_t *d, const uint8_t *p, int len) {
    uint8_t *rbsp = malloc(len);
    int at = start_code(p, 0, len), nals = 0, slices = 0, ret = 0;
    while (at < len && ret == 0) {
        int start = at + 3, next = start_code(p, start, len), size = 0, zeros = 0, i, last;
        bits_t b = {rbsp, 0, 0, 0};
        if (start >= next || p[start] & 0x80) {
            ret = -1;
            break;
        }
        for (i = start + 1; i < next; i++) {
            if (zeros >= 2 && p[i] == 3) {
                zeros = 0;
                continue;
            }
            rbsp[size++] = p[i];
            zeros = p[i] == 0 ? zeros + 1 : 0;
        }
        for (last = size - 1; last >= 0 && rbsp[last] == 0; last--) {
        }
        if (last >= 0) {
            b.end = last * 8 + 7 - __builtin_ctz(rbsp[last]);
        }
        switch (p[start] & 0x1f) {
        case 7:
            ret = parse_sps(d, &b);
            break;
        case 8:
            ret = parse_pps(d, &b);
            break;
        case 1:
        case 5:
            ret = decode_slice(d, &b, p[start] & 0x1f, p[start] >> 5 & 3);
            slices++;
            break;
        }
        nals++;
        at = next;
    }
    free(rbsp);
    if (ret < 0 || nals == 0) {
        return -1;
    }
    if (slices > 0) {
        if (d->count == d->buf_num) {
            d->head = (d->head + 1) % d->buf_num;
            d->count--;
        }
        memcpy(d->queue[(d->head + d->count) % d->buf_num], d->pic, pic_size(d));
        d->count++;
    }
    return slices;
}

JNIEXPORT jlong JNICALL Java_com_solvodor_player_codec_NativeCodec_init(JNIEnv *env, jclass cls, jobject par) {
    jclass parClass = (*env)->GetObjectClass(env, par);
    jobject format = (*env)->GetObjectField(env, par, (*env)->GetFieldID(env, parClass, "codecFormat",
            "Lcom/solvodor/player/api/DecoderPar$CodecFormat;"));
    int width = (*env)->GetIntField(env, par, (*env)->GetFieldID(env, parClass, "width_pix", "I"));
    int height = (*env)->GetIntField(env, par, (*env)->GetFieldID(env, parClass, "height_pix", "I"));
    int bufNum = (*env)->GetIntField(env, par, (*env)->GetFieldID(env, parClass, "bufNum", "I"));
    decoder_t *d;
    if (format != NULL && (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, format), "getValue", "()I")) != 0) {
        return 0;
    }
    d = calloc(1, sizeof(decoder_t));
    d->buf_num = bufNum > 0 ? bufNum : 1;
    d->auto_remove = (*env)->GetBooleanField(env, par, (*env)->GetFieldID(env, parClass, "auto_remove_frame", "Z"));
    d->queue = calloc(d->buf_num, sizeof(uint8_t *));
    set_size(d, (width + 15) / 16 * 16, (height + 15) / 16 * 16);
    return (jlong) (intptr_t) d;
}

JNIEXPORT jint JNICALL Java_com_solvodor_player_codec_NativeCodec_decoder(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray data, jint offset, jint len) {
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    jbyte *bytes;
    int ret;
    if (offset < 0 || len <= 0 || offset + len > (*env)->GetArrayLength(env, data)
            || (d->count == d->buf_num && !d->auto_remove)) {
        return -1;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    ret = decode(d, (const uint8_t *) bytes + offset, len);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

static void put_plane(JNIEnv *env, jbyteArray out, const uint8_t *plane, int size) {
    int len = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, out, 0, len < size ? len : size, (const jbyte *) plane);
}

JNIEXPORT jint JNICALL Java_com_solvodor_player_codec_NativeCodec_getFrame(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray y, jbyteArray u, jbyteArray v) {
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    int luma = d->width * d->height;
    uint8_t *pic;
    if (d->count == 0) {
        return -1;
    }
    pic = d->queue[d->head];
    put_plane(env, y, pic, luma);
    put_plane(env, u, pic + luma, luma / 4);
    put_plane(env, v, pic + luma + luma / 4, luma / 4);
    d->head = (d->head + 1) % d->buf_num;
    d->count--;
    return luma * 3 / 2;
}

JNIEXPORT jint JNICALL Java_com_solvodor_player_codec_NativeCodec_deinit(JNIEnv *env, jclass cls, jlong handle) {
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    int i;
    for (i = 0; i < d->buf_num; i++) {
        free(d->queue[i]);
    }
    free(d->queue);
    free(d->pic);
    free(d);
    return 0;
}
