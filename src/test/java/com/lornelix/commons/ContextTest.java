package com.lornelix.commons;

import com.lornelix.commons.reflect.VariableResolver;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** DefaultContext and VariableResolver. */
public class ContextTest {

    public static class Order {
        public String getNo() {
            return "A1";
        }

        public Order getSelf() {
            return this;
        }

        public String pick(String a, int i) {
            return a + "#" + i;
        }
    }

    @Test
    public void defaultContextStoresByNameAndByClass() {
        DefaultContext ctx = new DefaultContext();
        assertNotEquals(new DefaultContext().getId(), ctx.getId());
        ctx.set("n", "42");
        ctx.set("d", 2.5);
        ctx.set("flag", "TRUE");
        ctx.set("list", List.of(1, 2));
        ctx.set("raw", new byte[]{1});
        Order order = new Order();
        ctx.set(order);
        assertEquals(Integer.valueOf(42), ctx.getInt("n"));
        assertEquals(42L, ctx.getLong("n", 0));
        assertEquals(7, ctx.getInt("d", 7)); // "2.5" is no int: the default
        assertEquals(2.5, ctx.getDouble("d"), 0);
        assertEquals(Boolean.TRUE, ctx.getBoolean("flag"));
        assertEquals(List.of(1, 2), ctx.getList("list"));
        assertNull(ctx.getList("n"));
        assertEquals(1, ctx.getBytes("raw").length);
        assertSame(order, ctx.get(Order.class));
        assertEquals("42", ctx.getString("n"));
        ctx.set("n", null); // null removes
        assertNull(ctx.get("n"));
        assertEquals(3, ctx.getInt("n", 3));
    }

    @Test
    public void resolverWalksPathsAndFillsTemplates() throws Exception {
        VariableResolver r = new VariableResolver();
        Map<String, Object> vars = new HashMap<>();
        Order order = new Order();
        vars.put("order", order);
        vars.put("amt", 1250);
        assertSame(order, r.translateVariables("${order.self}", vars)); // a whole ${} gives the object
        assertEquals("A1", r.translateVariables(" ${order.no} ", vars));
        assertEquals("x#3", r.translateVariables("${order.pick('x',3)}", vars));
        assertEquals("no=A1, amt=1250, none=.", r.translateVariables("no=${order.no}, amt=${amt}, none=${missing}.", vars));
        assertEquals("NOW()", r.translateVariables("${dbfunction.NOW()}", vars));
        assertEquals("abc", r.translateVariables("${constant.abc}", vars));
        assertEquals("order.no", r.getActualVarName("${order.no}"));
        assertNull(r.getActualVarName("${a}${b}"));
        try {
            r.translateVariables("${order.absent}", vars);
            throw new AssertionError("no such getter");
        } catch (BadConfigException expected) {
        }
    }
}
