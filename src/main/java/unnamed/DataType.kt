/*
 * Enumerates six value kinds, from string to float, with no behavior.
 */
package unnamed

enum class DataType {
	STRING,
	DOUBLE,
	INTEGER,
	LONG,
	BOOLEAN,
	FLOAT;
}
