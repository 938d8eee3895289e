/*
 * Single-method contract that both panels implement, each returning 1.
 */
package galdania;

public interface IPanelAction {

    public int PanelAction();
}
