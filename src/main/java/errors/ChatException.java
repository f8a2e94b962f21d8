/*
 * A checked exception type with no fields or constructors of its own.
 */
package errors;

public final class ChatException extends Exception {
}
