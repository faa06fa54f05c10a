// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from one or two fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(JsonObject obj, O value) {
        field.write(obj, getter.apply(value));
    }

    private F read(JsonObject obj) {
        return field.read(obj);
    }

    public static final class Instance<O> {
        /**
         * This stub offers groups of only one or two fields, whereas DataFixerUpper's
         * Instance.group goes up to sixteen.
         */
        public <F1> Group1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new Group1<>(f1);
        }

        public <F1, F2> Group2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new Group2<>(f1, f2);
        }
    }

    public record Group1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public Codec<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return Codec.of(value -> {
                JsonObject obj = new JsonObject();
                f1.write(obj, value);
                return obj;
            }, json -> constructor.apply(f1.read(json.getAsJsonObject())));
        }
    }

    public record Group2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return Codec.of(value -> {
                JsonObject obj = new JsonObject();
                f1.write(obj, value);
                f2.write(obj, value);
                return obj;
            }, json -> constructor.apply(f1.read(json.getAsJsonObject()), f2.read(json.getAsJsonObject())));
        }
    }
}
