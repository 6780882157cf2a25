/*
 * Reads single instructions from byte streams with Instruction.read and checks the operand class
 * chosen and the text describe builds from a name table.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Page scripts: an instruction is read from its bytes and described by name. */
public class InstructionTest {
    /**
     * Each int is narrowed to a byte, so values like 0x80 can be written without casts.
     */
    static Instruction read(int... bytes) throws Exception {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return Instruction.read(new ByteArrayInputStream(b));
    }

    @Test
    public void operandsAreBytesUntilOneIsLarger() throws Exception {
        String[] names = {"a", "b"};
        assertEquals("[END]", read(0, 0).describe(names));
        Instruction small = read(16, 2, 5, 1);
        assertTrue(small instanceof ByteOperandInstruction);
        assertEquals("[MOVSTR 5 b]", small.describe(names));
        // The marker byte switches the reader to int operands, which the instanceof check and
        // operandAt confirm.
        Instruction large = read(4, 2, 0x80, 0, 0, 1, 44, 7); // 0x80: an int follows
        assertTrue(large instanceof IntOperandInstruction);
        assertEquals("[ADD 300 7]", large.describe(names));
        assertEquals(300, large.operandAt(0));
    }
}
