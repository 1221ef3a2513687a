class MathLib {
    static int twice(int x) {
        return 2 * x
    }
}
