// Stand-in for a colour-picker library's wheel type holder: not served here. FLOWER draws the wheel's
// dots growing toward the rim; CIRCLE draws them all one size.
package r2

class c_2 private constructor() {

    enum class c_3 { FLOWER, CIRCLE }
}
