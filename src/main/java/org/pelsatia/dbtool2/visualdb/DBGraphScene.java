/*
 * Draws database tables as movable boxes that list their columns, and draws foreign keys as arrows
 * pointing to the referenced table, using a NetBeans Visual Library graph scene. showTables drives
 * the work: it clears the scene, adds every table as a node, adds one edge per foreign key, then
 * lays the nodes out on a grid. The scene calls attachNodeWidget and attachEdgeWidget as nodes and
 * edges are added. It calls the two anchor methods as an edge's ends are set, and these look up
 * node widgets created earlier. Table boxes live in one layer and arrows in another.
 */
package org.pelsatia.dbtool2.visualdb;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.AnchorShape;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.graph.layout.GridGraphLayout;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLTableForeignKey;

/**
 * Scene drawing tables as nodes (name and columns) and foreign keys as edges from the
 * referencing table to the referenced one.
 */
public class DBGraphScene extends GraphScene<SQLTable, SQLTableForeignKey>
{
    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.visualdb");
    private LayerWidget mainLayer = new LayerWidget(this);
    private LayerWidget connectionLayer = new LayerWidget(this);

    public DBGraphScene()
    {
        addChild(mainLayer);
        // The connection layer is added after the main layer, so arrows are painted over the table
        // boxes.
        addChild(connectionLayer);
    }

    /**
     * Replaces the drawing with the given tables, whose metadata must be loaded. One edge is drawn
     * per foreign key whose referenced table is among them.
     */
    public void showTables(List<SQLTable> tables)
    {
        // Loops over a copy because removing nodes changes the scene's node collection. Removing a
        // node also drops every edge attached to it.
        for (SQLTable table : new ArrayList<SQLTable>(getNodes()))
        {
            removeNodeWithEdges(table);
        }

        // All nodes are added before any edge, so the anchor callbacks for each edge find the
        // widgets of both its tables.
        for (SQLTable table : tables)
        {
            addNode(table);
        }

        for (SQLTable table : tables)
        {
            for (List<SQLTableForeignKey> fkList : table.getSqlForeignKeys().values())
            {
                // A key over several columns gives one row per column; its first row stands for it.
                SQLTableForeignKey fk = fkList.get(0);
                // Names are matched ignoring case, so a key naming ORDERS reaches a table named
                // orders. A key to a table outside the list is logged and gets no edge.
                SQLTable refTable = findTable(tables, fk.getPkTableName());
                if (refTable == null)
                {
                    logger.info("Table " + fk.getPkTableName() + " referenced by " + table.getName() + " is not displayed.");
                    continue;
                }
                addEdge(fk);
                setEdgeSource(fk, table);
                setEdgeTarget(fk, refTable);
            }
        }

        // Nodes must be measured before the grid places them.
        validate();
        new GridGraphLayout<SQLTable, SQLTableForeignKey>().setGaps(60, 60).layoutGraph(this);
        validate();
    }

    /**
     * Returns the first table in the list whose name equals tableName ignoring case, or null when
     * no table matches.
     */
    private SQLTable findTable(List<SQLTable> tables, String tableName)
    {
        for (SQLTable table : tables)
        {
            if (table.getName().equalsIgnoreCase(tableName))
            {
                return table;
            }
        }
        return null;
    }

    @Override
    protected Widget attachNodeWidget(SQLTable table)
    {
        Widget widget = new Widget(this);
        widget.setLayout(LayoutFactory.createVerticalFlowLayout());
        widget.setBorder(BorderFactory.createLineBorder(1, Color.DARK_GRAY));
        widget.setOpaque(true);
        widget.setBackground(Color.WHITE);

        LabelWidget title = new LabelWidget(this, table.getName());
        title.setFont(getDefaultFont().deriveFont(Font.BOLD));
        title.setOpaque(true);
        title.setBackground(new Color(200, 215, 240));
        title.setBorder(BorderFactory.createEmptyBorder(2, 4));
        widget.addChild(title);

        // Key columns are marked PK (primary key) or FK (foreign key) before their name.
        for (SQLTableColumn col : table.getSqlTableColumns())
        {
            // A column that is both a primary and a foreign key is marked PK only, because the
            // primary key test comes first. A label then reads, for example, "PK ID : INTEGER".
            String mark = table.isPrimaryKey(col) ? "PK " : (table.isForeignKey(col) ? "FK " : "");
            LabelWidget colLabel = new LabelWidget(this, mark + col.getName() + " : " + col.getTypeName());
            colLabel.setBorder(BorderFactory.createEmptyBorder(1, 4));
            if (table.isPrimaryKey(col))
            {
                colLabel.setFont(getDefaultFont().deriveFont(Font.BOLD));
            }
            widget.addChild(colLabel);
        }

        // Lets the user drag each table box. The arrows follow because their anchors are tied to
        // the box widgets.
        widget.getActions().addAction(ActionFactory.createMoveAction());
        mainLayer.addChild(widget);
        return widget;
    }

    @Override
    protected Widget attachEdgeWidget(SQLTableForeignKey fk)
    {
        ConnectionWidget connection = new ConnectionWidget(this);
        // The filled triangle sits at the target end, which is the referenced table.
        connection.setTargetAnchorShape(AnchorShape.TRIANGLE_FILLED);
        connection.setToolTipText(fk.getName());
        connectionLayer.addChild(connection);
        return connection;
    }

    /**
     * Anchors the arrow's start on the border of the referencing table's box. That node widget
     * must already exist, which showTables ensures by adding all nodes first.
     */
    @Override
    protected void attachEdgeSourceAnchor(SQLTableForeignKey fk, SQLTable oldSource, SQLTable newSource)
    {
        ((ConnectionWidget) findWidget(fk)).setSourceAnchor(AnchorFactory.createRectangularAnchor(findWidget(newSource)));
    }

    /**
     * Same as the source anchor, but for the referenced table's box.
     */
    @Override
    protected void attachEdgeTargetAnchor(SQLTableForeignKey fk, SQLTable oldTarget, SQLTable newTarget)
    {
        ((ConnectionWidget) findWidget(fk)).setTargetAnchor(AnchorFactory.createRectangularAnchor(findWidget(newTarget)));
    }
}
