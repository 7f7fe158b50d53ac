/*
 * Finds which zone contains a point using a winding-angle test. AnalizarPuntoPoligono walks the
 * zone array held in MenuPrincipal.claseVariablesZonas and asks PointInPolygon about each polygon
 * in order. PointInPolygon sums the signed angles that every edge subtends at the point, taking
 * each angle from GetAngle as atan2 of the cross and dot products.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;

public class ClasePoligZonas {
    
    Funciones functions = new Funciones();

    public int AnalizarPuntoPoligono(double x, double y){
        TipoZona[] ArregloGenZonas = MenuPrincipal.claseVariablesZonas.ArregloGenZonas;
        int Longitud = MenuPrincipal.claseVariablesZonas.ArregloGenZonas.length;
        // Stays 0 when no polygon holds the point, so a miss looks the same as a hit on zone 0;
        // when polygons overlap, the first match wins.
        int posZonaRespuesta = 0;
        for(int t=0; t<Longitud; t++) {
            if(ArregloGenZonas[t].PoligonalLatLng != null){
                if(PointInPolygon(x, y, ArregloGenZonas[t].PoligonalLatLng)){
                    posZonaRespuesta = t;
                    break;
                }
            }
        }
        return posZonaRespuesta;
    }

    public boolean PointInPolygon(double x, double y, double[][] polygonPoints) {
        boolean respuesta = false;
        int Cantidad = polygonPoints.length;
        // Starts with the closing edge from the last vertex back to the first, so the loop only
        // has to cover consecutive pairs; an empty array fails at index -1. Column 0 pairs with x
        // and column 1 with y.
        double total_angle = GetAngle(polygonPoints[Cantidad - 1][0], polygonPoints[Cantidad - 1][1],
                x, y,
                polygonPoints[0][0], polygonPoints[0][1]);

        for(int a=0; a<Cantidad-1; a++){
            total_angle += GetAngle(
                    polygonPoints[a][0], polygonPoints[a][1],
                    x, y,
                    polygonPoints[a+1][0], polygonPoints[a+1][1]);
        }

        // For a point inside, the angles add to about ±2π, e.g. (0.5, 0.5) in the unit square gets
        // four edges of π/2 each; outside they cancel to about 0, so the threshold only absorbs
        // rounding.
        if(Math.abs(total_angle) > 0.000001){
            respuesta = true;
        }
        return respuesta;
    }

    public double GetAngle(double Ax, double Ay, double Bx, double By, double Cx, double Cy){
        double dot_product = DotProduct(Ax, Ay, Bx, By, Cx, Cy);
        double cross_product = CrossProductLength(Ax, Ay, Bx, By, Cx, Cy);
        // The result is the signed angle from BA to BC in (-π, π], positive when the turn is
        // counterclockwise.
        return Math.atan2(cross_product, dot_product);
    }

    public double DotProduct(double Ax, double Ay, double Bx, double By, double Cx, double Cy){
        double BAx = Ax - Bx;
        double BAy = Ay - By;
        double BCx = Cx - Bx;
        double BCy = Cy - By;
        return (BAx * BCx + BAy * BCy);
    }

    public double CrossProductLength(double Ax, double Ay, double Bx, double By, double Cx, double Cy){
        double BAx = Ax - Bx;
        double BAy = Ay - By;
        double BCx = Cx - Bx;
        double BCy = Cy - By;
        return (BAx * BCy - BAy * BCx);
    }

}
