/*
 * Holds one value of either of two types, with each side kept in an Optional. The factories fill
 * exactly one side, so isLeft and isRight are never both true. Callers check a side or use a
 * projection before calling a getter. Equality compares both sides, so a left and a right holding
 * equal values are not equal.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;

public class Either<T, K> {

    public static <T, K> Either<T, K> left(T value) {
        // The value must be non-null, because Optional.of rejects null.
        return new Either<T, K>(Optional.of(value), Optional.empty());
    }

    public static <T, K> Either<T, K> right(K value) {
        return new Either<T, K>(Optional.empty(), Optional.of(value));
    }

    private Optional<T> left;
    private Optional<K> right;

    private Either(Optional<T> left, Optional<K> right) {
        this.left = left;
        this.right = right;
    }

    public boolean isLeft() {
        return left.isPresent();
    }

    public boolean isRight() {
        return right.isPresent();
    }

    public Optional<T> leftProjection() {
        return left;
    }

    public T getLeft() {
        // Fails when this is a right; check isLeft first or use leftProjection.
        return left.get();
    }

    public Optional<K> rightProjection() {
        return right;
    }

    public K getRight() {
        return right.get();
    }

    public void executeIfLeft(Consumer<? super T> consumer) {
        left.executeIfPresent(consumer);
    }

    public void executeIfRight(Consumer<? super K> consumer) {
        right.executeIfPresent(consumer);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Either))
            return false;
        Either<?, ?> o = (Either<?, ?>) other;

        return left.equals(o.left) && right.equals(o.right);
    }

    @Override
    public int hashCode() {
        // Hashes whichever side is present. For example, left("a") and right("a") get the same
        // hash but are not equal. The 0 fallback cannot be reached through the factories.
        return left.map(Object::hashCode).or((() -> right.map(Object::hashCode))).orElse(0);
    }

    @Override
    public String toString() {
        // Prints only the held value, with no marker for which side it is.
        return left.map(Object::toString).or((() -> right.map(Object::toString))).orElse("");
    }

}
