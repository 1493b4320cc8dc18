package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import unnamed.ActionTask;
import unnamed.ConstantValue;
import unnamed.FunctionStub;
import unnamed.GlassShaderInvoker;
import unnamed.ImageUtils;
import unnamed.LiquidGlassEffect;
import unnamed.ScopeUpdateBlock;
import unnamed.Styleables;
import unnamed.ca0;
import unnamed.cm1;
import unnamed.d90;
import unnamed.da0;
import unnamed.dg1;
import unnamed.fs2;
import unnamed.g74;
import unnamed.gm5;
import unnamed.gw2;
import unnamed.gy0;
import unnamed.ClickTaskRunner;
import unnamed.hk1;
import unnamed.jt;
import unnamed.k90;
import unnamed.kn3;
import unnamed.kw;
import unnamed.ne1;
import unnamed.ns2;
import unnamed.op1;
import unnamed.pe1;
import unnamed.pl0;
import unnamed.q45;
import unnamed.qg0;
import unnamed.rk3;
import unnamed.sk3;
import unnamed.u50;
import unnamed.uy3;
import unnamed.wj3;
import unnamed.ww0;
import unnamed.xo0;
import unnamed.yj0;
import unnamed.zw5;

/**
 * Icon button whose content is emitted in a(), with a glass effect and an optional icon drawn from
 * a resource.
 */
public final class LiquidGlassIconButton extends ClickTaskRunner {

    public final sk3 iconResource = new sk3(0);
    /**
     * The default icon size is 20dp in pixels, for example 55 px at density 2.75. Attribute index
     * 1 overrides it with a pixel dimension.
     */
    public final rk3 iconSize = new rk3(20.0f * getResources().getDisplayMetrics().density);

    public LiquidGlassIconButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ICON_BUTTON_ATTRS);
            // A resource id of 0 means no icon, and a() then emits no image.
            iconResource.i(typedArray.getResourceId(0, 0));
            iconSize.i(typedArray.getDimension(1, iconSize.h()));
            typedArray.recycle();
        }
    }

    @Override
    public final void a(dg1 composer, int changed) {
        composer.U(44568136);
        // The flag is 4 when f(this) reports true and 2 otherwise, OR'd with the caller's bits.
        // When M returns false, the whole body is skipped for P().
        int i = (composer.f(this) ? 4 : 2) | changed;
        if (composer.M(i & 1, (i & 3) != 2)) {
            Object rememberedValue = composer.J();
            ww0 actionRegistry = k90.a;
            // Each cached value is created only when J() returns the k90.a sentinel. The values
            // for entries 2, 5 and 7 are also recreated when their input reports a change.
            if (rememberedValue == actionRegistry) {
                rememberedValue = yj0.n(composer);
                composer.c0(rememberedValue);
            }
            qg0 dataSourceProvider = (qg0) rememberedValue;
            boolean changed2 = composer.f(dataSourceProvider);
            Object rememberedValue2 = composer.J();
            if (changed2 || rememberedValue2 == actionRegistry) {
                rememberedValue2 = new LiquidGlassEffect(dataSourceProvider);
                composer.c0(rememberedValue2);
            }
            LiquidGlassEffect liquidGlassEffect = (LiquidGlassEffect) rememberedValue2;
            gw2 composeModifierPadding = pl0.y(gm5.f, 3.0f);
            Object rememberedValue3 = composer.J();
            if (rememberedValue3 == actionRegistry) {
                rememberedValue3 = new ConstantValue(26);
                composer.c0(rememberedValue3);
            }
            ne1 valueSupplier2 = (ne1) rememberedValue3;
            Object rememberedValue4 = composer.J();
            if (rememberedValue4 == actionRegistry) {
                rememberedValue4 = new FunctionStub(13);
                composer.c0(rememberedValue4);
            }
            pe1 function1 = (pe1) rememberedValue4;
            boolean changedInstance = composer.h(liquidGlassEffect);
            Object rememberedValue5 = composer.J();
            if (changedInstance || rememberedValue5 == actionRegistry) {
                rememberedValue5 = new GlassShaderInvoker(liquidGlassEffect, 4);
                composer.c0(rememberedValue5);
            }
            pe1 function12 = (pe1) rememberedValue5;
            Object rememberedValue6 = composer.J();
            if (rememberedValue6 == actionRegistry) {
                rememberedValue6 = new FunctionStub(14);
                composer.c0(rememberedValue6);
            }
            pe1 function13 = (pe1) rememberedValue6;
            gw2 composeModifierBuild = ImageUtils.build(
                    composeModifierPadding,
                    gy0.a,
                    valueSupplier2,
                    function1,
                    null,
                    null,
                    null,
                    function12,
                    function13,
                    3000);
            g74 roleInfo = new g74(0);
            // (i & 14) == 4 holds when f(this) reported true, so the ActionTask bound to this is
            // rebuilt then.
            boolean changed3 = (i & 14) == 4;
            Object rememberedValue7 = composer.J();
            if (changed3 || rememberedValue7 == actionRegistry) {
                rememberedValue7 = new ActionTask(13, this);
                composer.c0(rememberedValue7);
            }
            gw2 composeModifierThen = op1.k(
                    composeModifierBuild,
                    null,
                    roleInfo,
                    (ne1) rememberedValue7,
                    12).c(liquidGlassEffect.shaderHolder).c(liquidGlassEffect.blurState);
            ns2 providedValues = kw.d(cm1.q);
            int currentCompoundKeyHash = Long.hashCode(composer.T);
            kn3 currentCompositionLocalScope = composer.l();
            gw2 composeModifierMaterialize = hk1.D(composer, composeModifierThen);
            ca0 composeNodeConstructor = d90.b;
            composer.V();
            if (composer.S) {
                composer.k(composeNodeConstructor);
            } else {
                composer.f0();
            }
            yj0.G(d90.e, composer, providedValues);
            yj0.G(d90.d, composer, currentCompositionLocalScope);
            Integer numValueOf = currentCompoundKeyHash;
            yj0.G(d90.f, composer, numValueOf);
            yj0.C(composer, d90.g);
            yj0.G(d90.c, composer, composeModifierMaterialize);
            // Both branches open a group with T and close it with p(false), so the structure
            // matches whether or not an icon is set.
            int intValue = iconResource.h();
            if (intValue != 0) {
                composer.T(-693645033);
                wj3 painter = q45.Z(intValue, composer, 0);
                long colorValue = u50.c;
                jt tint = new jt(5, colorValue);
                // The icon is tinted with u50.c and sized from iconSize, which holds pixels and
                // goes through s0 before gm5.g0.
                zw5.a(
                        painter,
                        null,
                        gm5.g0(((xo0) composer.j(da0.h)).s0(iconSize.h())),
                        null,
                        null,
                        0.0f,
                        tint,
                        composer,
                        1572920,
                        56);
                composer.p(false);
            } else {
                composer.T(-693222720);
                composer.p(false);
            }
            composer.p(true);
        } else {
            composer.P();
        }
        uy3 scopeUpdateScopeEndRestartGroup = composer.q();
        if (scopeUpdateScopeEndRestartGroup != null) {
            // The stored block keeps the original changed bits and this, not the widened i.
            scopeUpdateScopeEndRestartGroup.d = new ScopeUpdateBlock(changed, 6, this);
        }
    }

    /**
     * Passing 0 removes the icon on the next a() call.
     */
    public final void setIconResource(int resId) {
        iconResource.i(resId);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the parent is told not to intercept, so a scrolling parent cannot take
        // over the rest of the gesture.
        if (event.getActionMasked() == 0) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public static final long BASE_COLOR = fs2.c(3004043283L);
    public static final int $stable = 0;
}
