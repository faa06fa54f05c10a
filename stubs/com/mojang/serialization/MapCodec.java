// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<JsonObject, A> reader;
    private final BiConsumer<JsonObject, A> writer;

    MapCodec(Function<JsonObject, A> reader, BiConsumer<JsonObject, A> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /**
     * Unlike DataFixerUpper's MapCodec, this reads a JsonObject directly, not through DynamicOps
     * into a DataResult.
     */
    public A read(JsonObject obj) {
        return reader.apply(obj);
    }

    public void write(JsonObject obj, A value) {
        writer.accept(obj, value);
    }
}
