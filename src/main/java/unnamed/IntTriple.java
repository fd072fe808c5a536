/*
 * Plain mutable holder for three int values, with package access.
 */
package unnamed;

final class IntTriple {

    int first;
    int second;

    int third;

    IntTriple() {
    }

}
